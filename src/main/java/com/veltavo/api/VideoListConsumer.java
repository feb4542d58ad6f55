/*
 * Consumer made per use by of(), bound to a repository and two lists, that passes each item, cast
 * to Video, with all three to ContentProgressRepository.collectVideoShows. The lists are stored by
 * reference, so the caller's own lists are the ones collectVideoShows receives, in the same order.
 */
package com.veltavo.api;

import com.annimon.stream.function.Consumer;
import com.veltavo.models.api.Video;

import java.util.List;

/**
 * Consumer handing each video to the repository together with two lists.
 */
final class VideoListConsumer implements Consumer {
    private final ContentProgressRepository repository;
    private final List firstList;
    private final List secondList;
    private VideoListConsumer(final ContentProgressRepository repository,
                              final List firstList,
                              final List secondList) {
        this.repository = repository;
        this.firstList = firstList;
        this.secondList = secondList;
    }

    public static Consumer of(final ContentProgressRepository repository,
                                 final List firstList, final List secondList){
        return new VideoListConsumer(repository, firstList, secondList);
    }

    @Override
    public void accept(final Object video) {
        // An item that is not a Video fails the cast before collectVideoShows runs.
        ContentProgressRepository.collectVideoShows(repository, firstList, secondList, (Video) video);
    }
}
