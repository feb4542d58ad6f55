/*
 * A settings row with only the inherited title, shown with the HEADER view type.
 */
package com.veltavo.discoverygo.models.settings;

import com.veltavo.discoverygo.device.SettingsType;

public class SettingsHeaderRow extends BaseSettingsRow {
    @Override
    public SettingsType getSettingsType() {
        return SettingsType.HEADER;
    }
}
