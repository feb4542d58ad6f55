/*
 * Waits five seconds per slide, with the length set by startAnimationTimer. It then either
 * cross-fades to the already loaded next image, or records that time is up so NextImageCallback
 * fades when the image arrives.
 */
package com.veltavo.discoverygo.activities;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

final class SlideTimer extends CountDownTimer
{
    final WelcomeActivity welcomeActivity;
    final ImageView backgroundImageView;
    final ImageView foregroundImageView;

    SlideTimer(WelcomeActivity activity, long millisInFuture, long countDownInterval, ImageView backgroundImageView, ImageView foregroundImageView)
    {
        super(millisInFuture, countDownInterval);

        welcomeActivity = activity;

        // The arguments are stored swapped. The view passed as background holds the incoming image
        // and is faded in as foreground, and the view passed as foreground is faded out.
        this.foregroundImageView = backgroundImageView;
        this.backgroundImageView = foregroundImageView;
    }

    /**
     * Ticks are ignored; only the end of the countdown matters.
     */
    @Override
    public final void onTick(long millisUntilFinished)
    {

    }

    @Override
    public final void onFinish()
    {
        if (welcomeActivity.mNextImageLoaded)
        {
            if (welcomeActivity.mImages != null)
            {
                foregroundImageView.setAlpha(0.0f);
                foregroundImageView.setVisibility(View.VISIBLE);

                foregroundImageView.animate()
                        .alpha(1.0f)
                        .setDuration(1500)
                        .setListener(null);

                backgroundImageView.animate()
                        .alpha(0.0f)
                        .setDuration(1500)
                        .setListener(new CrossFadeListener(welcomeActivity, backgroundImageView, foregroundImageView));

            }
        }
        else
        {
            welcomeActivity.mTimerFinished = true;
        }
    }
}
