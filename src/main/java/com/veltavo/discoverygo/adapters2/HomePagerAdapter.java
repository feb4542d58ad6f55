/*
 * Pager adapter for the home screen tabs, built once from the device form. Tablets get featured,
 * shows and genres tabs, while phones also get continue watching, favorites and watchlist tabs
 * between shows and genres. Titles and pages come straight from the stored fragment instances.
 */
package com.veltavo.discoverygo.adapters2;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.veltavo.discoverygo.fragments.home.HomeBaseFragment;
import com.veltavo.discoverygo.fragments.home.HomeGenresFragment;
import com.veltavo.discoverygo.fragments.home.collections.HomeFeaturedPageFragment;
import com.veltavo.discoverygo.fragments.home.shows.ShowsPagerFragment;
import com.veltavo.discoverygo.fragments.home.shows.ShowsTabFragment;
import com.veltavo.discoverygo.fragments.myvideos.MyVideosFragment;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.discoverygo.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public final class HomePagerAdapter extends FragmentStatePagerAdapter
{
    public List<HomeBaseFragment> mHomeTabs;

    public HomePagerAdapter(FragmentManager fm, Context context, int typeID)
    {
        super(fm);
        mHomeTabs = new ArrayList<>();

        // typeID is passed only to the shows tab. Any device form other than Tablet or Phone
        // leaves the list empty, which gives a pager with no pages.
        switch (DeviceUtils.getDeviceForm(context))
        {
            case Tablet:
                mHomeTabs.add(HomeFeaturedPageFragment.newInstance());
                mHomeTabs.add(ShowsTabFragment.newInstance(typeID));
                mHomeTabs.add(HomeGenresFragment.newInstance());
                break;

            case Phone:
                mHomeTabs.add(HomeFeaturedPageFragment.newInstance());
                mHomeTabs.add(ShowsPagerFragment.newInstance(typeID));
                mHomeTabs.add(MyVideosFragment.newInstance(MyVideosTypeEnum.CONTINUE_WATCHING));
                mHomeTabs.add(MyVideosFragment.newInstance(MyVideosTypeEnum.FAVORITES));
                mHomeTabs.add(MyVideosFragment.newInstance(MyVideosTypeEnum.WATCHLIST));
                mHomeTabs.add(HomeGenresFragment.newInstance());
                break;
        }
    }

    @Override
    public final CharSequence getPageTitle(int position)
    {
        // Each tab fragment supplies its own title.
        return mHomeTabs.get(position).getTitle();
    }

    @Override
    public final int getCount()
    {
        return mHomeTabs.size();
    }

    @Override
    public final Fragment getItem(int position)
    {
        // Returns the prebuilt instance rather than creating a new fragment, so the order of
        // additions in the constructor is the tab order.
        return mHomeTabs.get(position);
    }
}
