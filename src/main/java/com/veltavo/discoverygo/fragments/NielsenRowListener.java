/*
 * Passes the row's value, which SettingsFragment fills from MediaAnalytics.getNielsenId() rather
 * than from a link href, to the host's onOpenNielsenUrl. No analytics event is sent.
 */
package com.veltavo.discoverygo.fragments;

import android.view.View;

import com.veltavo.discoverygo.models.settings.SettingsButtonRow;

final class NielsenRowListener implements SettingsButtonRow.SettingsButtonRowOnClickListener {
    final SettingsFragment settingsFragment;

    NielsenRowListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onClick(View view, String url) {
        // This is skipped when the fragment has detached and the listener is null.
        if (settingsFragment.mSettingsActivityListener != null) {
            settingsFragment.mSettingsActivityListener.onOpenNielsenUrl(url);
        }
    }
}
