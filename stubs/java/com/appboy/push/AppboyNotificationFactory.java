// Stand-in for the Braze/Appboy SDK's default push notification factory (not on Maven Central):
// only the members the app calls. No push service exists here and no Braze payload is rendered:
// it builds a blank Notification carrying the given extras.
package com.appboy.push;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.appboy.IAppboyNotificationFactory;
import com.appboy.configuration.AppboyConfigurationProvider;
import com.appboy.models.push.BrazeNotificationPayload;

public class AppboyNotificationFactory implements IAppboyNotificationFactory {
    private static final AppboyNotificationFactory sInstance = new AppboyNotificationFactory();

    public static AppboyNotificationFactory getInstance() {
        return sInstance;
    }

    @Override
    public Notification createNotification(AppboyConfigurationProvider configurationProvider, Context context, Bundle notificationExtras, Bundle fcmExtras) {
        Notification notification = new Notification();
        if (notificationExtras != null) {
            notification.extras.putAll(notificationExtras);
        }
        return notification;
    }

    @Override
    public Notification createNotification(BrazeNotificationPayload payload) {
        return new Notification();
    }
}
