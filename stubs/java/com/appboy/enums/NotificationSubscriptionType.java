// Stand-in for the Braze/Appboy SDK's push subscription states (not on Maven Central): the values
// the app uses.
package com.appboy.enums;

public enum NotificationSubscriptionType {
    SUBSCRIBED,
    UNSUBSCRIBED
}
