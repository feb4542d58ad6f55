/*
 * RxJava mapper that adds every video from the emitted list to the list passed to create and
 * returns that shared list, so repeated emissions add up.
 */
package com.veltavo.api;

import java.util.List;

final class ResolveVideosFunction implements io.reactivex.functions.Function
{
    private final List list;

    private ResolveVideosFunction(List list) {this.list = list;}

    public static io.reactivex.functions.Function create(List list) {return new ResolveVideosFunction(list);}

    @Override
    public final Object apply(Object videos) {com.annimon.stream.Stream.of((List) videos).forEach(VideoListCollectorAsync.create(list)); return list;}
}
