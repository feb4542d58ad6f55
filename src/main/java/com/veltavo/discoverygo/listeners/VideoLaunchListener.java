package com.veltavo.discoverygo.listeners;

/**
 * Host of a web view page: shows the loaded page's title.
 */
public interface VideoLaunchListener {
    void updateTitle(String title);
}
