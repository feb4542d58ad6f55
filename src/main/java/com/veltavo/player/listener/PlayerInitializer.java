package com.veltavo.player.listener;

import android.content.Context;

import com.veltavo.player.ExoPlayerWrapper;

/**
 * Prepares a player wrapper with the media found at a URL.
 */
public interface PlayerInitializer {
    void initialize(Context context, ExoPlayerWrapper exoPlayerWrapper, String url);
}
