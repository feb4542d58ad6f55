// Stand-in for the Braze/Appboy SDK's user (not on Maven Central): only the members the app calls;
// sends and keeps nothing.
package com.appboy;

import com.appboy.enums.NotificationSubscriptionType;

public class AppboyUser {

    public boolean setPushNotificationSubscriptionType(NotificationSubscriptionType subscriptionType) {
        return true;
    }

    public boolean setCustomUserAttribute(String key, String value) {
        return true;
    }

    public boolean setCustomUserAttribute(String key, boolean value) {
        return true;
    }

    public boolean setCustomAttributeArray(String key, String[] values) {
        return true;
    }

    public boolean addToCustomAttributeArray(String key, String value) {
        return true;
    }

    public boolean incrementCustomUserAttribute(String key) {
        return true;
    }
}
