/*
 * Builds the view for one settings row from its type: button, switch and header types each get
 * their own view, which is then given the model. Any other type is logged as a warning and yields
 * null, so callers must check the result before using it.
 */
package com.veltavo.discoverygo.factory;

import android.content.Context;

import com.veltavo.discoverygo.controls.views.settings.SettingsButtonView;
import com.veltavo.discoverygo.controls.views.settings.SettingsHeaderView;
import com.veltavo.discoverygo.controls.views.settings.SettingsRowView;
import com.veltavo.discoverygo.controls.views.settings.SettingsSwitchView;
import com.veltavo.discoverygo.models.settings.BaseSettingsRow;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class SettingsRowFactory {
    private static final String TAG = CrashlyticsLogger.getTag(SettingsRowFactory.class);

    public static SettingsRowView createRow(Context context, BaseSettingsRow model) {
        SettingsRowView rowView;

        switch (model.getSettingsType()) {
            case BUTTON:
                rowView = new SettingsButtonView(context);
                break;
            case SWITCH:
                rowView = new SettingsSwitchView(context);
                break;
            case HEADER:
                rowView = new SettingsHeaderView(context);
                break;
            default:
                CrashlyticsLogger.logWarning("No such row with type: " + model.getSettingsType().toString());
                return null;
        }

        // Only reached once a view was created; the default branch returns before this.
        rowView.setModel(model);
        return rowView;
    }
}
