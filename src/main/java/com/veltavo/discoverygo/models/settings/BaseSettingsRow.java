package com.veltavo.discoverygo.models.settings;

import com.veltavo.discoverygo.device.SettingsType;

/**
 * A row of the settings screen: its title and the kind of view that shows it.
 */
public abstract class BaseSettingsRow {
    protected String mTitle;

    public String getTitle() {
        return mTitle;
    }

    public abstract SettingsType getSettingsType();
}
