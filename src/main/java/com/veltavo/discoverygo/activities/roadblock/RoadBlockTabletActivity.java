/*
 * Tablet variant of the roadblock splash, which shows the tablet splash fragment once the base
 * setup is done.
 */
package com.veltavo.discoverygo.activities.roadblock;

import android.os.Bundle;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.fragments.roadblock.RoadBlockSplashTabletFragment;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * RoadBlock Splash activity class for Tablet
 */
public class RoadBlockTabletActivity extends RoadBlockBaseActivity
{
    private final String TAG = CrashlyticsLogger.getTag(getClass());
    private RoadBlockSplashTabletFragment mRoadBlockSplashTabletFragment = null;

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (!validateBundles())
        {
            CrashlyticsLogger.logError("onPostCreate.validateBundles = false");
            return;
        }
        // A new fragment is built on every creation, and replace drops whatever was restored into
        // container_roadblock; the transaction runs asynchronously after commit.
        mRoadBlockSplashTabletFragment = RoadBlockSplashTabletFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container_roadblock, mRoadBlockSplashTabletFragment).commit();
    }
}
