/*
 * Consumer that hands each item, cast to Show, to ContentProgressRepository.addShow together with
 * the list given to of(), which is stored by reference.
 */
package com.veltavo.api;

import com.annimon.stream.function.Consumer;
import com.veltavo.models.api.Show;

import java.util.List;

/**
 * Consumer to collect the shows list.
 */
final class ShowListCollector implements Consumer {
    private final List shows;

    private ShowListCollector(final List shows) {
        this.shows = shows;
    }

    public static Consumer of(final List shows){
        return new ShowListCollector(shows);
    }

    @Override
    public void accept(final Object show) {
        ContentProgressRepository.addShow(shows, (Show) show);
    }
}
