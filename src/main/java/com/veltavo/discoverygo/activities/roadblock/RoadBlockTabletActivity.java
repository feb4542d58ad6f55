package com.veltavo.discoverygo.activities.roadblock;

import android.os.Bundle;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.fragments.roadblock.RoadBlockSplashTabletFragment;
import com.veltavo.discoverygo.utils.LogUtils;

/**
 * RoadBlock Splash activity class for Tablet
 */
public class RoadBlockTabletActivity extends RoadBlockBaseActivity
{
    private final String TAG = LogUtils.makeLogTag(getClass());
    private RoadBlockSplashTabletFragment mRoadBlockSplashTabletFragment = null;

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // Returns before attaching the splash when the check fails, leaving container_roadblock
        // empty.
        if (!validateBundles())
        {
            LogUtils.error("onPostCreate.validateBundles = false");
            return;
        }
        mRoadBlockSplashTabletFragment = RoadBlockSplashTabletFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.container_roadblock, mRoadBlockSplashTabletFragment).commit();
    }
}
