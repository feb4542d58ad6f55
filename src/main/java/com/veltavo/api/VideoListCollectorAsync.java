/*
 * Stream consumer used by ResolveVideosFunction: it casts each element to Video and adds it to the
 * shared list.
 */
package com.veltavo.api;

import com.veltavo.models.api.Video;

import java.util.List;

final class VideoListCollectorAsync implements com.annimon.stream.function.Consumer
{
    private final List list;

    private VideoListCollectorAsync(List list) {this.list = list;}

    public static com.annimon.stream.function.Consumer create(List list) {return new VideoListCollectorAsync(list);}

    @Override
    public final void accept(Object video) {list.add((Video) video);}
}
