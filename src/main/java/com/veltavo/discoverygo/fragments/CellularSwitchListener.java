/*
 * Stores the streaming-over-cellular preference each time its settings switch is toggled,
 * re-tinting the switch first.
 */
package com.veltavo.discoverygo.fragments;

import android.widget.CompoundButton;
import android.widget.Switch;

import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.util.ColorHelper;

final class CellularSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingsFragment settingsFragment;

    CellularSwitchListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isSwitchChecked) {
        Switch aSwitch = (Switch) compoundButton;
        // The context comes from mRootView, which onCreateDelegateView assigns only just before it
        // returns, so the fragment's view must exist when this runs.
        ColorHelper.tintSwitch(settingsFragment.mRootView.getContext(), aSwitch);
        AppPreferences.setStreamingOverCellularEnabled(settingsFragment.getActivity(), isSwitchChecked);
    }
}
