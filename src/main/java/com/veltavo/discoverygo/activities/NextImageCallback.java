/*
 * Puts the next slide's bitmap into the hidden background view. If the five-second SlideTimer has
 * already finished, it starts the cross-fade itself. Otherwise it only sets mNextImageLoaded, so
 * the timer's onFinish starts the fade instead.
 */
package com.veltavo.discoverygo.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.veltavo.discoverygo.auth.ImageLoader;

final class NextImageCallback implements ImageLoader.ImageLoadCallback
{
    final WelcomeActivity welcomeActivity;
    final ImageView backgroundImageView;
    final ImageView foregroundImageView;

    NextImageCallback(WelcomeActivity activity, ImageView backgroundImageView, ImageView foregroundImageView)
    {
        welcomeActivity = activity;

        this.backgroundImageView = backgroundImageView;
        this.foregroundImageView = foregroundImageView;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap)
    {
        backgroundImageView.setImageBitmap(bitmap);

        welcomeActivity.mNextImageLoaded = true;
        // Whichever of image load and timer ends second triggers the fade. mTimerFinished is set
        // only when the timer ended before the image arrived.
        if (welcomeActivity.mTimerFinished)
        {
            // onDestroy nulls mImages, so a load that completes after destroy does not animate.
            if (welcomeActivity.mImages != null)
            {
                backgroundImageView.setAlpha(0.0f);
                backgroundImageView.setVisibility(View.VISIBLE);

                backgroundImageView.animate()
                        .alpha(1.0f)
                        .setDuration(1500)
                        .setListener(null);

                foregroundImageView.animate()
                        .alpha(0.0f)
                        .setDuration(1500)
                        .setListener(new CrossFadeListener(welcomeActivity, foregroundImageView, backgroundImageView));
            }
        }
    }
}
