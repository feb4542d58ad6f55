/*
 * Callback that receives one Genre per call.
 */
package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.api.Genre;

public interface GenreListener {

    void onGenre(Genre genre);

}
