/*
 * Callback that receives the Show that was selected.
 */
package com.veltavo.discoverygo.listeners.video;

import com.veltavo.discoverygo.models.api.Show;

public interface ShowActionListener {
    void onShowSelected(Show show);
}
