/*
 * Callback that receives one Show per call.
 */
package com.veltavo.discoverygo.listeners;

import com.veltavo.discoverygo.models.api.Show;

public interface ShowListener {

    void onShow(Show show);

}
