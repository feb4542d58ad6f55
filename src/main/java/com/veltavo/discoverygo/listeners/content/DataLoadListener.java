package com.veltavo.discoverygo.listeners.content;

/**
 * Marks the home screens and tabs that load their own data; HomeNavigationFragment requires its
 * host to be one and asks it to load again when another network is chosen.
 */
public interface DataLoadListener {
    void loadData();
}
