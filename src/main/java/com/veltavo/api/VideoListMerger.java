/*
 * zip combiner of enrichVideosWithShows: for each video in the list it calls attachShow with the
 * fetched shows, then returns that same list instance rather than a copy.
 */
package com.veltavo.api;

import com.veltavo.models.api.Show;
import com.veltavo.models.api.Video;

import java.util.List;

final class VideoListMerger implements io.reactivex.functions.BiFunction {
    private final ContentProgressRepository repository;

    VideoListMerger(ContentProgressRepository repository) {
        this.repository = repository;
    }

    @Override
    public final Object apply(Object item, Object item2) {
        ContentProgressRepository r = repository;
        List<Video> list = (List<Video>)item;
        List<Show> shows = (List<Show>)item2;
        com.annimon.stream.Stream.of(list).forEach(VideoShowAttachConsumer.of(r, shows));
        return list;
    }
}
