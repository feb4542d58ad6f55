/*
 * Builds a row that cannot be selected and shows the logo of the current network, or of the first
 * network when none is current. It reuses ResourceNavigationItem with a blank label and no icon
 * resource. It builds its own view instead of going through the parent's createView.
 */
package com.veltavo.discoverygo.controls.verticalslider.navigation;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

public final class NetworkLogoNavigationItem extends ResourceNavigationItem {
    public NetworkLogoNavigationItem(DeviceForm deviceForm) {
        // Blank label and icon resource 0, because the row is drawn only from the URL returned by
        // getIconUrl.
        super(R.string.blank, 0, deviceForm, null);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.row_network_logo;
    }

    @Override
    public final boolean isSelectable() {
        return false;
    }

    @Override
    public final View createView(View rowView) {
        Context context = rowView.getContext();
        // The incoming view is used only for its context; a fresh row_network_logo is inflated on
        // every call.
        rowView = View.inflate(context, R.layout.row_network_logo, null);
        ImageView logoIcon = (ImageView) rowView.findViewById(R.id.img_navigation_icon);
        // The image is requested only when the layout has the icon view and a URL is available;
        // otherwise the row stays without a logo.
        if (!(logoIcon == null || getIconUrl() == null)) {
            ImageLoader.loadIntoView(context, getIconUrl(), logoIcon);
        }
        return rowView;
    }

    @Override
    public final String getIconUrl() {
        Network network = NetworkManager.getRequests().getCurrentNetwork();
        if (network == null) {
            network = NetworkManager.getRequests().getFirstNetwork();
        }
        // Takes the IMAGE_ORIGINAL rel from the network's logo links.
        return network.getLogoImageLink(RelEnum.IMAGE_ORIGINAL);
    }
}
