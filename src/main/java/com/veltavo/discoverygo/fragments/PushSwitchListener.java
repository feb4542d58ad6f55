/*
 * Keeps push notification state in step when the settings switch flips. It re-tints the switch
 * and, when the in-app message listener singleton is enabled, updates the Appboy user's push
 * subscription. It then always stores the choice in AppPreferences.
 */
package com.veltavo.discoverygo.fragments;

import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.FragmentActivity;

import com.appboy.Appboy;
import com.appboy.enums.NotificationSubscriptionType;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.tracking.AppboyInAppMessageListener;
import com.veltavo.discoverygo.util.ColorHelper;

final class PushSwitchListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingsFragment settingsFragment;

    PushSwitchListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isSwitchChecked) {
        Switch aSwitch = (Switch) compoundButton;
        // This relies on mRootView, which is set at the end of the fragment's
        // onCreateDelegateView.
        ColorHelper.tintSwitch(settingsFragment.mRootView.getContext(), aSwitch);

        AppboyInAppMessageListener listener = AppboyInAppMessageListener.getInstance();
        FragmentActivity activity = settingsFragment.getActivity();

        // When mEnabled is false, the Appboy user is left untouched, but the local preference
        // below is still written.
        if (listener.mEnabled)
        {
            NotificationSubscriptionType subscriptionType;
            // A checked switch maps to SUBSCRIBED and an unchecked one to UNSUBSCRIBED.
            if (isSwitchChecked)
            {
                subscriptionType = NotificationSubscriptionType.SUBSCRIBED;
            }
            else
            {
                subscriptionType = NotificationSubscriptionType.UNSUBSCRIBED;
            }
            Appboy.getInstance(activity).getCurrentUser().setPushNotificationSubscriptionType(subscriptionType);
        }

        // This runs whether or not Appboy was updated, so the preference always matches the
        // switch.
        AppPreferences.setPushNotificationsEnabled(settingsFragment.getActivity(), isSwitchChecked);
    }
}
