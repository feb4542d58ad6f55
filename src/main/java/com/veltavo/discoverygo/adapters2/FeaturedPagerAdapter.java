/*
 * Pager adapter that turns a growing list of featured items into one FeaturedCarouselFragment per
 * item and rebuilds every page when items are added.
 */
package com.veltavo.discoverygo.adapters2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.veltavo.discoverygo.fragments.home.collections.FeaturedCarouselFragment;
import com.veltavo.discoverygo.models.api.FeaturedItem;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.List;

public class FeaturedPagerAdapter extends FragmentStatePagerAdapter
{
    private static final String TAG = CrashlyticsLogger.getTag(FeaturedPagerAdapter.class);

    public List<FeaturedItem> mFeaturedItems;

    public FeaturedPagerAdapter(FragmentManager fm)
    {
        super(fm);
    }

    @Override
    public int getItemPosition(Object object)
    {
        //Forces the ViewPager to recreate its pages whenever the data set changes
        return POSITION_NONE;
    }

    @Override
    public int getCount()
    {
        return mFeaturedItems != null ? mFeaturedItems.size() : 0;
    }

    @Override
    public Fragment getItem(int index)
    {
        // Each page receives the whole list plus its own index; the count stays 0 until addItems
        // runs.
        return mFeaturedItems != null ? FeaturedCarouselFragment.newInstance(mFeaturedItems, index) : null;
    }
    public final void addItems(List<FeaturedItem> items)
    {
        if (mFeaturedItems == null)
        {
            // The first batch is copied into a new list and later batches are appended;
            // notifyDataSetChanged together with POSITION_NONE then rebuilds all pages.
            mFeaturedItems = new ArrayList<>(items);
        }
        else
        {
            mFeaturedItems.addAll(items);
        }

        notifyDataSetChanged();
    }
}
