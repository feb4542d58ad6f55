/*
 * Pager adapter with three fixed tabs (continue watching, favorites and watchlist), all created
 * with the listener given to the constructor. refreshTabs reloads all three.
 */
package com.veltavo.discoverygo.adapters2;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.fragments.myvideos.AbstractMyVideosFragment;
import com.veltavo.discoverygo.fragments.myvideos.ContinueWatchingFragment;
import com.veltavo.discoverygo.fragments.myvideos.FavoritesFragment;
import com.veltavo.discoverygo.fragments.myvideos.WatchlistFragment;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.listeners.content.MyVideosFragmentListener;

import java.util.ArrayList;
import java.util.List;

public final class MyVideosPagerAdapter extends FragmentStatePagerAdapter implements DataLoadable
{
    public List<AbstractMyVideosFragment> mMyVideosTabs;
    /**
     * Used only to look up the tab title strings.
     */
    private Context mContext;

    public MyVideosPagerAdapter(Context context, FragmentManager fm, MyVideosFragmentListener listener)
    {
        super(fm);

        mContext = context;
        mMyVideosTabs = new ArrayList<>();

        mMyVideosTabs.add(ContinueWatchingFragment.newInstance(listener));
        mMyVideosTabs.add(FavoritesFragment.newInstance(listener));
        mMyVideosTabs.add(WatchlistFragment.newInstance(listener));
    }

    @Override
    public final CharSequence getPageTitle(int position)
    {
        // Titles follow the order in which the constructor adds the tabs: 0 continue watching, 1
        // favorites, 2 watch later; the default also covers 0 and any out-of-range position.
        switch (position)
        {
            case 1:
                return mContext.getString(R.string.favorite_shows);

            case 2:
                return mContext.getString(R.string.watch_later_title);

            default:
                return mContext.getString(R.string.continue_watching);
        }
    }

    @Override
    public final Fragment getItem(int position)
    {
        return mMyVideosTabs.get(position);
    }

    @Override
    public final int getCount()
    {
        return mMyVideosTabs.size();
    }

    @Override
    public final void refreshTabs()
    {
        // Reloads every tab, including tabs not currently shown.
        for (AbstractMyVideosFragment myVideosFragment : mMyVideosTabs)
        {
            myVideosFragment.loadData();
        }
    }
}
