package com.veltavo.discoverygo.listeners.content;

/**
 * Listener of ShowActionButtonsView (info and Twitter-follow buttons).
 */
public interface ShowDetailsListener {
    void onInfoClick();

    void onTwitterFollowClick();
}
