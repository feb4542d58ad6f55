/*
 * Phone variant of the roadblock splash, created through newInstance with the empty constructor
 * and no arguments bundle.
 */
package com.veltavo.discoverygo.fragments.roadblock;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * Phone roadblock splash page. All layout, video and click handling come from
 * RoadBlockSplashFragment.
 */
public class RoadBlockSplashPhoneFragment extends RoadBlockSplashFragment {

    /**
     * Kept apart from the parent's private TAG and built with getTag rather than truncateTag.
     */
    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Returns a fresh instance with no arguments set; nothing in these fragments reads arguments.
     */
    public static RoadBlockSplashPhoneFragment newInstance() {
        RoadBlockSplashPhoneFragment fragment = new RoadBlockSplashPhoneFragment();
        return fragment;
    }

    public RoadBlockSplashPhoneFragment() {
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Defers entirely to the parent, which picks the portrait video on phones.
        return super.onCreateDelegateView(inflater, container, savedInstanceState);
    }
}
