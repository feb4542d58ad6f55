/*
 * A switch-type settings row that carries its title, its checked state and its listener.
 */
package com.veltavo.discoverygo.models.settings;

import android.widget.CompoundButton;

import com.veltavo.discoverygo.device.SettingsType;

/**
 * A settings row with an on/off switch and the listener its changes go to.
 */
public class SettingsSwitchRow extends BaseSettingsRow {
    private final CompoundButton.OnCheckedChangeListener mCheckedChangeListener;
    /**
     * Starts false. setIsChecked only stores the value and never calls mCheckedChangeListener, so
     * whoever binds the row must copy isChecked into the switch and keep the row updated on
     * changes.
     */
    private boolean mIsChecked;

    public SettingsSwitchRow(String title, CompoundButton.OnCheckedChangeListener listener) {
        mTitle = title;
        mCheckedChangeListener = listener;
    }

    public CompoundButton.OnCheckedChangeListener getCheckedChangeListener() {
        return mCheckedChangeListener;
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setIsChecked(boolean isChecked) {
        mIsChecked = isChecked;
    }

    @Override
    public SettingsType getSettingsType() {
        return SettingsType.SWITCH;
    }
}
