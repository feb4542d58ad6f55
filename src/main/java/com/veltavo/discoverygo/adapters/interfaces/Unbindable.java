package com.veltavo.discoverygo.adapters.interfaces;

/**
 * A view holder that releases its state when LoadMoreAdapter recycles it.
 */
public interface Unbindable {
    void unbind(int adapterPosition);
}
