package com.veltavo.api;

import com.b.a.a.b_2;
import com.veltavo.models.api.Show;

import java.util.List;

/**
 * Consumer to collect the shows list.
 */
final class ShowListCollector implements b_2 {
    private final List shows;

    private ShowListCollector(final List shows) {
        this.shows = shows;
    }

    public static b_2 of(final List shows){
        return new ShowListCollector(shows);
    }

    /**
     * Hands each show to addShow together with the list given to of(), which is not copied.
     */
    @Override
    public void accept(final Object show) {
        ContentProgressRepository.addShow(shows, (Show) show);
    }
}
