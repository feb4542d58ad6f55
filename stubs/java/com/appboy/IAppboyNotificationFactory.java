// Stand-in for the Braze/Appboy SDK's push notification factory type (not on Maven Central): the
// two methods the app implements.
package com.appboy;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;

import com.appboy.configuration.AppboyConfigurationProvider;
import com.appboy.models.push.BrazeNotificationPayload;

public interface IAppboyNotificationFactory {
    Notification createNotification(AppboyConfigurationProvider configurationProvider, Context context, Bundle notificationExtras, Bundle fcmExtras);

    Notification createNotification(BrazeNotificationPayload payload);
}
