package com.veltavo.api;

import java.util.List;

/**
 * Copies every video from the incoming list into the list given at creation, then returns that
 * same list.
 */
final class ResolveVideosFunction implements b.b.d.g
{
    private final List list;

    private ResolveVideosFunction(List list) {this.list = list;}

    public static b.b.d.g create(List list) {return new ResolveVideosFunction(list);}

    @Override
    public final Object apply(Object videos) {com.b.a.g.a((List) videos).a(VideoListCollectorAsync.create(list)); return list;}
}
