/*
 * Opens the closed captioning row's URL through the host activity's listener; unlike most sibling
 * rows, it sends no analytics event.
 */
package com.veltavo.discoverygo.fragments;

import android.view.View;

import com.veltavo.discoverygo.models.settings.SettingsButtonRow;

final class ClosedCaptioningRowListener implements SettingsButtonRow.SettingsButtonRowOnClickListener {
    final SettingsFragment settingsFragment;

    ClosedCaptioningRowListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(View view, String url) {
        // This is null after onDetach, in which case the tap does nothing.
        if (settingsFragment.mSettingsActivityListener != null)
        {
            settingsFragment.mSettingsActivityListener.onOpenUrl(url);
        }
    }
}
