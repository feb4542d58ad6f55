/*
 * Lets the host react when the video information dialog appears and when it goes away.
 */
package com.veltavo.discoverygo.listeners.content;

/**
 * Host of VideoInformationDialogFragment.
 */
public interface VideoInformationDialogListener {
    void onVideoInformationDialogShown();

    void onVideoInformationDialogDismissed();
}
