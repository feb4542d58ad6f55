package com.veltavo.discoverygo.listeners;

import com.veltavo.discoverygo.models.api.Genre;

/**
 * Host of the genres grid: told when a genre is chosen.
 */
public interface GenresActivityListener {
    void onGenreSelected(Genre genre);
}
