/*
 * Navigation tab for one network. Its label is the network name and its remote icon is the
 * greyscale logo URL; an optional drawable resource supplies the local icon.
 */
package com.veltavo.discoverygo.controls.verticalslider.navigation;

import android.content.Context;
import android.view.View;

import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.controls.verticalslider.tabs.NavigationTab;
import com.veltavo.discoverygo.models.api.Network;

public final class NetworkNavigationItem extends NavigationTab {
    /**
     * Must be non-null, because getLabel and getIconUrl dereference it without a check.
     */
    public Network mNetwork;
    private int mDrawableResource;

    public NetworkNavigationItem(Network network, DeviceForm deviceForm, View.OnClickListener onClickListener) {
        super(deviceForm, onClickListener);
        this.mNetwork = network;
    }

    public NetworkNavigationItem(Network network, DeviceForm deviceForm, int drawableResource, View.OnClickListener onClickListener) {
        super(deviceForm, onClickListener);
        this.mDrawableResource = drawableResource;
        this.mNetwork = network;
    }

    @Override
    public final String getLabel(Context context) {
        return this.mNetwork.getName();
    }

    @Override
    public final int getIconResId() {
        // Stays 0 when the tab is built with the three-argument constructor.
        return this.mDrawableResource;
    }

    @Override
    public final String getIconUrl() {
        return this.mNetwork.getLogoGreyscaleUrl();
    }
}
