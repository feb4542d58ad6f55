/*
 * Shared base for the phone and tablet roadblock splash screens. It sets the common roadblock
 * layout and handles the splash's two sign-in callbacks. Both callbacks open the sign-in screen,
 * and the explore callback also opens the roadblock web view when Chromecast is enabled. The phone
 * and tablet subclasses call super.onPostCreate first and then add their own splash fragment into
 * the layout set here.
 */
package com.veltavo.discoverygo.activities.roadblock;

import android.content.Intent;
import android.os.Bundle;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.controls.navigation.SignInIntentFactory;
import com.veltavo.discoverygo.listeners.RoadBlockActivityListener;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * RoadBlock Splash activity base class for Tablet and Phone
 */
public abstract class RoadBlockBaseActivity extends BaseActivity
    implements RoadBlockActivityListener.SignInListener
{
    private final String TAG = CrashlyticsLogger.getTag(getClass());

    @Override
    public boolean validateBundles()
    {
        // Always true here, so the guard in onPostCreate can only fail if a subclass overrides
        // this.
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The phone and tablet subclasses place their splash fragment in container_roadblock, so
        // this layout must provide that container.
        setContentView(R.layout.activity_roadblock);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (!validateBundles())
        {
            CrashlyticsLogger.logError("onPostCreate.validateBundles = false");
            return;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * Helper function to display the Sign In activity
     */
    private void startSignInActivity()
    {
        Intent signInIntent = SignInIntentFactory.createIntent(this, 0);
        startActivity(signInIntent, 0, 0);
    }

    @Override
    public final void onExploreClicked()
    {
        // The sign-in screen is started first in both callbacks; with Chromecast enabled, the
        // roadblock web view is started right after it with true.
        startSignInActivity();
        DiscoveryApplication.getInstance();
        if (DiscoveryApplication.isChromecastEnabled())
        {
            gotoRoadBlockWebViewActivity(true);
        }
    }

    @Override
    public final void onIgnoreClicked()
    {
        startSignInActivity();
    }
}
