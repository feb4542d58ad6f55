/*
 * Phone variant of the roadblock splash, which shows the phone splash fragment once the base setup
 * is done.
 */
package com.veltavo.discoverygo.activities.roadblock;

import android.os.Bundle;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.fragments.roadblock.RoadBlockSplashPhoneFragment;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * RoadBlock Splash activity class for Phone
 */
public class RoadBlockPhoneActivity extends RoadBlockBaseActivity
{
    private final String TAG = CrashlyticsLogger.getTag(getClass());
    private RoadBlockSplashPhoneFragment mRoadBlockSplashPhoneFragment = null;

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (!validateBundles())
        {
            CrashlyticsLogger.logError("onPostCreate.validateBundles = false");
            return;
        }
        // This runs on every creation, including recreation after a configuration change, so
        // replace swaps out any fragment the manager restored into the container; commit only
        // schedules the transaction.
        mRoadBlockSplashPhoneFragment = RoadBlockSplashPhoneFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container_roadblock, mRoadBlockSplashPhoneFragment).commit();
    }
}
