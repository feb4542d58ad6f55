/*
 * Tablet variant of the roadblock splash, created through newInstance with the empty constructor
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
 * Tablet roadblock splash page. It behaves exactly like RoadBlockSplashFragment and only
 * gives the host a distinct type.
 */
public class RoadBlockSplashTabletFragment extends RoadBlockSplashFragment {

    /**
     * Separate from the parent's private TAG and built with getTag rather than truncateTag.
     */
    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Returns a fresh instance with no arguments set; nothing in these fragments reads arguments.
     */
    public static RoadBlockSplashTabletFragment newInstance() {
        RoadBlockSplashTabletFragment fragment = new RoadBlockSplashTabletFragment();
        return fragment;
    }

    public RoadBlockSplashTabletFragment() {
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Defers entirely to the parent, which picks the landscape video on tablets.
        return super.onCreateDelegateView(inflater, container, savedInstanceState);
    }
}
