/*
 * Ends a cross-fade. When the fading-out view finishes, it is hidden and WelcomeActivity is asked
 * to start the next cycle with the two views' roles swapped.
 */
package com.veltavo.discoverygo.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

final class CrossFadeListener extends AnimatorListenerAdapter
{
    final WelcomeActivity welcomeActivity;
    final ImageView toBackground;
    final ImageView toForeground;

    CrossFadeListener(WelcomeActivity activity, ImageView toBackground, ImageView toForeground)
    {
        welcomeActivity = activity;

        this.toBackground = toBackground;
        this.toForeground = toForeground;
    }

    @Override
    public void onAnimationEnd(Animator animation)
    {
        toBackground.setVisibility(View.GONE);

        // The view that just faded out becomes the background, which receives the next image.
        welcomeActivity.startAnimationTimer(toBackground, toForeground);
    }
}
