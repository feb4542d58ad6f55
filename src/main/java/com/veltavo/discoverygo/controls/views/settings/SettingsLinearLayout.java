/*
 * Builds a settings list by appending one child view per row model, in call order.
 * SettingsRowFactory makes each row's view with this layout's context.
 */
package com.veltavo.discoverygo.controls.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.veltavo.discoverygo.factory.SettingsRowFactory;
import com.veltavo.discoverygo.models.settings.SettingsButtonRow;
import com.veltavo.discoverygo.models.settings.SettingsSwitchRow;

/**
 * Vertical list of settings rows, each built from its model by SettingsRowFactory.
 */
public class SettingsLinearLayout extends LinearLayout {

    public SettingsLinearLayout(Context context) {
        super(context);
    }

    public SettingsLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call adds a new view at the end, so adding the same model twice shows two rows.
     */
    public void addButtonRow(SettingsButtonRow row) {
        addView(SettingsRowFactory.createRow(getContext(), row));
    }

    public void addSwitchRow(SettingsSwitchRow row) {
        addView(SettingsRowFactory.createRow(getContext(), row));
    }
}
