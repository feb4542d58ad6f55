package com.veltavo.discoverygo.factory;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.appboy.IAppboyNotificationFactory;
import com.appboy.configuration.AppboyConfigurationProvider;
import com.appboy.models.push.BrazeNotificationPayload;
import com.appboy.push.AppboyNotificationFactory;
import com.veltavo.discoverygo.auth.AppPreferences;

/**
 * Implementation of {@link com.appboy.IAppboyNotificationFactory} that determines
 * if push notifications are enabled, and if so, delegates to {@link AppboyNotificationFactory}.
 */
public final class BrazeNotificationFactory implements IAppboyNotificationFactory {

    /**
     * Builds through the shared Braze factory instance only when the app's push preference is on.
     */
    @Override
    public final Notification createNotification(AppboyConfigurationProvider configurationProvider, Context context, Bundle notificationExtras, Bundle fcmExtras) {
        // The preference is read for every incoming push, so a change by the user applies from the
        // next message on. A null return means no notification is shown.
        if (AppPreferences.isPushNotificationsEnabled(context)) {
            return AppboyNotificationFactory.getInstance().createNotification(configurationProvider, context, notificationExtras, fcmExtras); // Create notification via Braze.
        } else {
            return null;
        }
    }

    @Override
    public final Notification createNotification(BrazeNotificationPayload brazeNotificationPayload) {
        // Payload-based notifications are not built here.
        return null;
    }
}
