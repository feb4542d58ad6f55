package com.veltavo.discoverygo.device;

/**
 * The kinds of rows of the settings screen.
 */
public enum SettingsType {
    BUTTON,
    HEADER,
    SWITCH
}
