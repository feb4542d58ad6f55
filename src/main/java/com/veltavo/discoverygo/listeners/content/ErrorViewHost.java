package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.api.Show;

/**
 * Listener of MoreShowsAdapter: a show was chosen.
 */
public interface ErrorViewHost {
    void onShowSelected(Show show);
}
