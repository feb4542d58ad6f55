package com.veltavo.discoverygo.callbacks;

/**
 * A screen part that loads its data on request; implementers override the form they use.
 */
public interface DataLoadable {
    default void loadData() {
    }

    default void refreshTabs() {
    }
}
