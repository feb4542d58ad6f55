package com.veltavo.api;

import com.veltavo.models.api.Video;

import java.util.List;

/**
 * Adds each element it receives to the given list, cast to Video; other types throw
 * ClassCastException.
 */
final class VideoListCollector2 implements com.b.a.a.b_2
{
    private final List list;

    private VideoListCollector2(List list) {this.list = list;}

    public static com.b.a.a.b_2 create(List list) {return new VideoListCollector2(list);}

    @Override
    public final void accept(Object video) {list.add((Video) video);}
}
