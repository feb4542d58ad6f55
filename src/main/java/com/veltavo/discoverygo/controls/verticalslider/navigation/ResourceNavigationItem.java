/*
 * Supplies a navigation row's label and icon from resource ids fixed at construction; the device
 * form and click listener go to NavigationTab, which handles everything else about the row.
 */
package com.veltavo.discoverygo.controls.verticalslider.navigation;

import android.content.Context;
import android.view.View;

import com.veltavo.discoverygo.controls.verticalslider.tabs.NavigationTab;
import com.veltavo.discoverygo.device.DeviceForm;

/**
 * Navigation row whose label and icon come from resources.
 */
public class ResourceNavigationItem extends NavigationTab {
    private final int mLabelResId;
    private final int mIconResId;

    public ResourceNavigationItem(int labelResId, int iconResId, DeviceForm deviceForm, View.OnClickListener onClickListener) {
        super(deviceForm, onClickListener);
        mLabelResId = labelResId;
        mIconResId = iconResId;
    }

    @Override
    public String getLabel(Context context) {
        // The label is looked up through the given context on every call, so it follows that
        // context's current configuration.
        return context.getString(mLabelResId);
    }

    @Override
    public int getIconResId() {
        return mIconResId;
    }
}
