/*
 * Builds a navigation row that cannot be selected and shows either the signed-in affiliate or a
 * sign-in button. Each createView call asks SignedInAffiliateManager for the current affiliate and
 * shows one of two containers in row_affiliate_navigation. The row therefore reflects the sign-in
 * state as of its last build. The listener given at construction goes on the sign-in button when
 * signed out, and on the logo when signed in with a logo URL.
 */
package com.veltavo.discoverygo.controls.verticalslider.navigation;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.controls.verticalslider.tabs.NavigationTab;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.models.api.Affiliate;

public final class AffiliateNavigationItem extends NavigationTab {
    /**
     * Shared by the signed-out button and the signed-in logo. If it is null, neither of them gets
     * a click action.
     */
    private View.OnClickListener mSignInClickListener;

    public AffiliateNavigationItem(View.OnClickListener listener) {
        // Always phone form, with no tab listener passed up; taps reach this row only through the
        // child views that carry mSignInClickListener.
        super(DeviceForm.Phone, null);
        mSignInClickListener = listener;
    }

    @Override
    public final boolean isSelectable() {
        return false;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.row_affiliate_navigation;
    }

    @Override
    public final View createView(View view) {
        View rowView = super.createView(view);
        // Read from the view's context on every build; null means nobody is signed in and selects
        // the sign-in branch below.
        Affiliate affiliate = SignedInAffiliateManager.getRequests().getSignedInAffiliate(view.getContext());
        LinearLayout authenticatedContainer = (LinearLayout) rowView.findViewById(R.id.layout_authenticated_container);
        LinearLayout unauthenticatedContainer = (LinearLayout) rowView.findViewById(R.id.layout_unauthenticated_container);
        if (affiliate != null) {
            authenticatedContainer.setVisibility(View.VISIBLE);
            unauthenticatedContainer.setVisibility(View.GONE);
            String logoUrl = affiliate.getLogoWhiteUrl();
            TextView affiliateName = (TextView) authenticatedContainer.findViewById(R.id.txt_affiliate_name);
            ImageView affiliateLogo = (ImageView) authenticatedContainer.findViewById(R.id.img_affiliate);
            // With a logo URL, the image replaces the name text and becomes the tap target. With a
            // null or empty URL, the name text is shown and no listener is attached.
            if (!TextUtils.isEmpty(logoUrl)) {
                ImageLoader.loadIntoView(affiliateLogo.getContext(), logoUrl, affiliateLogo);
                affiliateLogo.setVisibility(View.VISIBLE);
                affiliateLogo.setOnClickListener(this.mSignInClickListener);
                affiliateName.setVisibility(View.GONE);
            } else {
                affiliateLogo.setVisibility(View.GONE);
                affiliateName.setVisibility(View.VISIBLE);
                affiliateName.setText(affiliate.getName());
            }
        } else {
            authenticatedContainer.setVisibility(View.GONE);
            unauthenticatedContainer.setVisibility(View.VISIBLE);
            Button signInButton = (Button) unauthenticatedContainer.findViewById(R.id.btn_sign_in);
            rowView.getContext();
            // The button is refilled with the current theme colour each time the row is built.
            ColorHelper.setBackgroundFill(signInButton, ColorHelper.getThemeColor());
            if (signInButton != null) {
                signInButton.setOnClickListener(this.mSignInClickListener);
            }
        }
        return rowView;
    }
}
