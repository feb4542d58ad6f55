// Stand-in for the Braze/Appboy SDK's user (not on Maven Central): only the members the app calls;
// keeps no state beyond the user id, the push subscription type and the custom attributes.
package com.appboy;

import com.appboy.enums.NotificationSubscriptionType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppboyUser {
    private final String mUserId;
    private NotificationSubscriptionType mPushSubscriptionType;
    /** String, Boolean, Integer (incremented counters) or List<String> (attribute arrays). */
    private final Map<String, Object> mCustomAttributes = new HashMap<>();

    AppboyUser(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public synchronized boolean setPushNotificationSubscriptionType(NotificationSubscriptionType subscriptionType) {
        mPushSubscriptionType = subscriptionType;
        return true;
    }

    public synchronized NotificationSubscriptionType getPushNotificationSubscriptionType() {
        return mPushSubscriptionType;
    }

    public synchronized boolean setCustomUserAttribute(String key, String value) {
        mCustomAttributes.put(key, value);
        return true;
    }

    public synchronized boolean setCustomUserAttribute(String key, boolean value) {
        mCustomAttributes.put(key, value);
        return true;
    }

    public synchronized boolean setCustomAttributeArray(String key, String[] values) {
        mCustomAttributes.put(key, new ArrayList<>(Arrays.asList(values)));
        return true;
    }

    @SuppressWarnings("unchecked")
    public synchronized boolean addToCustomAttributeArray(String key, String value) {
        Object current = mCustomAttributes.get(key);
        List<String> values = current instanceof List ? (List<String>) current : new ArrayList<String>();
        values.add(value);
        mCustomAttributes.put(key, values);
        return true;
    }

    /** Adds one to the counter; a counter not set yet starts at 0. */
    public synchronized boolean incrementCustomUserAttribute(String key) {
        Object current = mCustomAttributes.get(key);
        mCustomAttributes.put(key, (current instanceof Integer ? (Integer) current : 0) + 1);
        return true;
    }

    public synchronized Object getCustomAttribute(String key) {
        return mCustomAttributes.get(key);
    }
}
