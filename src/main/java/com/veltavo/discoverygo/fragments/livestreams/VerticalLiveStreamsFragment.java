/*
 * Vertical live stream list that only supplies its layout and orientation; loading and paging all
 * come from the base class, with a vertical layout manager and dividers between items.
 */
package com.veltavo.discoverygo.fragments.livestreams;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.LiveStreamsAdapter;

public class VerticalLiveStreamsFragment extends BaseLiveStreamsFragment {
    /**
     * Takes no arguments, unlike the horizontal variant.
     */
    public static VerticalLiveStreamsFragment newInstance() {
        VerticalLiveStreamsFragment fragment = new VerticalLiveStreamsFragment();
        return fragment;
    }
    @Override
    public final LiveStreamsAdapter.Orientation getOrientation() {
        return LiveStreamsAdapter.Orientation.VERTICAL;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_vertical_livestream;
    }
}
