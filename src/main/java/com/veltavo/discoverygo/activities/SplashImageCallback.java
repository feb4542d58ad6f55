/*
 * Shows the first welcome image in the foreground view and starts the rotation. The rotation then
 * advances mCurrentImageIndex and preloads the next image into the background view.
 */
package com.veltavo.discoverygo.activities;

import android.graphics.Bitmap;

import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

final class SplashImageCallback implements ImageLoader.ImageLoadCallback
{
    final WelcomeActivity welcomeActivity;

    SplashImageCallback(WelcomeActivity activity)
    {
        welcomeActivity = activity;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap)
    {
        CrashlyticsLogger.logDebug2(String.format("startRotatingImages(%d) = %s", welcomeActivity.mCurrentImageIndex, welcomeActivity.getCurrentImageUrl()));

        welcomeActivity.mSplashFgImageView.setImageBitmap(bitmap);
        // The background view is passed first because it is the one that receives the next image.
        welcomeActivity.startAnimationTimer(welcomeActivity.mSplashBgImageView, welcomeActivity.mSplashFgImageView);
    }
}
