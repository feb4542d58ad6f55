/*
 * Navigation tab for the home destination, whose label, background, indicator colour and icon
 * depend on the device form. Phone gets the default background and the phone icon. Every other
 * form gets the network background and the tablet icon, while the indicator colour comes from the
 * theme accent.
 */
package com.veltavo.discoverygo.controls.verticalslider.navigation;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.controls.verticalslider.tabs.NavigationTab;
import com.veltavo.discoverygo.util.ColorHelper;

public final class HomeNavigationItem extends NavigationTab {
    public HomeNavigationItem(DeviceForm deviceForm, View.OnClickListener onClickListener) {
        super(deviceForm, onClickListener);
    }

    @Override
    public final String getLabel(Context context) {
        return context.getResources().getString(R.string.navigation_home);
    }

    @Override
    public final int getBackgroundColor(Context context) {
        // Any non-phone form gets the network background.
        return ContextCompat.getColor(context, this.mDeviceForm == DeviceForm.Phone ? R.color.navigation_background_default : R.color.navigation_background_network);
    }

    @Override
    public final int getIndicatorColor() {
        // Fetched from ColorHelper on each call rather than stored in the tab.
        return ColorHelper.getThemeAccentColor();
    }

    @Override
    public final int getIconResId() {
        // Same Phone test as the background, so tablet and any other form share the tablet icon.
        return this.mDeviceForm == DeviceForm.Phone ? R.drawable.ic_home_icon_white : R.drawable.ic_home_icon_white_tablet;
    }
}
