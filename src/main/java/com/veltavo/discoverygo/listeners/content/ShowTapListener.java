/*
 * Callback that receives the Show that was tapped.
 */
package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.api.Show;

public interface ShowTapListener {

    void onShowTapped(Show show);

}
