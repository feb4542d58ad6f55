package com.veltavo.api;

import java.util.List;

/**
 * Copies every show from the incoming list into the list given at creation, then returns that same
 * list.
 */
final class ResolveShowsFunction implements b.b.d.g
{
    private final List list;

    private ResolveShowsFunction(List list) {this.list = list;}

    public static b.b.d.g create(List list) {return new ResolveShowsFunction(list);}

    @Override
    public final Object apply(Object shows) {com.b.a.g.a((List) shows).a(ShowListCollectorAsync.create(list)); return list;}
}
