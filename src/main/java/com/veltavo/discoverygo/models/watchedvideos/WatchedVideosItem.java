package com.veltavo.discoverygo.models.watchedvideos;

/**
 * A video the user has watched, by id.
 */
public class WatchedVideosItem {
    private String id;

    public WatchedVideosItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
