/*
 * Handles a tap on the privacy policy settings row. It forwards the row's URL to the host
 * activity's onOpenUrl, then logs a privacy page view with the settings screen type.
 */
package com.veltavo.discoverygo.fragments;

import android.view.View;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.models.settings.SettingsButtonRow;
import com.veltavo.discoverygo.tracking.MediaAnalytics;

final class PrivacyRowListener implements SettingsButtonRow.SettingsButtonRowOnClickListener {
    final SettingsFragment settingsFragment;

    PrivacyRowListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(View view, String url) {
        // This is null after onDetach; the open is then skipped, while the analytics event still
        // goes out.
        if (settingsFragment.mSettingsActivityListener != null)
        {
            settingsFragment.mSettingsActivityListener.onOpenUrl(url);
        }

        MediaAnalytics.sendDataLayerEvent(settingsFragment.getActivity(), settingsFragment.getActivity().getString(R.string.analytics_pageview_privacy), settingsFragment.getString(R.string.analytics_screentype_settings), null);
    }
}
