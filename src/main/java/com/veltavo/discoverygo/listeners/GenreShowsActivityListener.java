/*
 * Two callbacks to the host: one when a genre has loaded and one when a show is picked.
 */
package com.veltavo.discoverygo.listeners;

import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.Show;

/**
 * Host of GenreShowsFragment.
 */
public interface GenreShowsActivityListener {
    void onGenreLoaded(Genre genre);

    void onShowSelected(Show show);
}
