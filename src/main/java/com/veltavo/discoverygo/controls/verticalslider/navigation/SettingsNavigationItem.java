/*
 * Resource-based navigation item that differs from its parent only in using the
 * row_settings_navigation layout. Label, icon, device form and click listener pass straight
 * through to the parent.
 */
package com.veltavo.discoverygo.controls.verticalslider.navigation;

import android.view.View;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.device.DeviceForm;

public final class SettingsNavigationItem extends ResourceNavigationItem {
    public SettingsNavigationItem(int labelResId, int iconResId, DeviceForm deviceForm, View.OnClickListener onClickListener) {
        super(labelResId, iconResId, deviceForm, onClickListener);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.row_settings_navigation;
    }
}
