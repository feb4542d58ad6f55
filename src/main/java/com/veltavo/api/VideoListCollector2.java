/*
 * Stream consumer that casts each element to Video and appends it to the given list;
 * ContinueWatchingRepo.getContent fills its result this way.
 */
package com.veltavo.api;

import com.veltavo.models.api.Video;

import java.util.List;

final class VideoListCollector2 implements com.annimon.stream.function.Consumer
{
    private final List list;

    private VideoListCollector2(List list) {this.list = list;}

    public static com.annimon.stream.function.Consumer create(List list) {return new VideoListCollector2(list);}

    @Override
    public final void accept(Object video) {list.add((Video) video);}
}
