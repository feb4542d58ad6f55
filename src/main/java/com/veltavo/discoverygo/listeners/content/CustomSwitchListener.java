package com.veltavo.discoverygo.listeners.content;

/**
 * Listener of CustomSwitchView's two sides.
 */
public interface CustomSwitchListener {
    void onLeftSelected();

    void onRightSelected();
}
