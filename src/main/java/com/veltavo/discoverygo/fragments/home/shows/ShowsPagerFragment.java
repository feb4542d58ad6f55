/*
 * Hosts the A-Z and latest show lists as two pages of a ViewPager, with a ButtonTabGroup both
 * following and driving the current page. newInstance stores the starting tab in the arguments.
 * onCreate reads and checks it, and onViewCreated applies it after wiring the tab buttons. Button
 * clicks post a setCurrentItem call, and page changes select the matching button. loadData fetches
 * nothing itself: it re-selects the current tab, and each child fragment loads its own data in its
 * own onResume.
 */
package com.veltavo.discoverygo.fragments.home.shows;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.controls.views.ButtonTabGroup;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.fragments.home.HomeBaseFragment;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows fragment displays a list of all shows available. Acts as container for Shows AZ and Shows Recent fragments.
 */
public class ShowsPagerFragment extends HomeBaseFragment {
    /*************
     * VARIABLES *
     *************/
    private String TAG = CrashlyticsLogger.getTag(getClass());

    /* Index of the initially selected tab */
    private int mAllShowsTabIndex;
    /* Current shows ui tabs */
    private ButtonTabGroup mShowsTabs;
    /* View pager adapter */
    private ShowsPagerAdapter mShowsAdapter;
    /* View pager */
    private ViewPager mShowsViewPager;

    /*************
     * CONSTANTS *
     *************/
    public static String BUNDLE_ALL_SHOWS_TAB = "all_shows_tab";

    /**
     * Shows Page Adapter
     */
    final class ShowsPagerAdapter extends FragmentStatePagerAdapter {
        /* The underlying content fragments */
        List<BaseContentFragment> mShowsTabs = new ArrayList<>();

        /**
         * Public constructor
         * @param fm the fragment manager
         * @param context the context
         */
        public ShowsPagerAdapter(FragmentManager fm, Context context) {
            // The two child fragments are created once here and kept for the adapter's lifetime.
            super(fm);

            //------------------------------------
            // Add tabs in order from 0 to n
            //------------------------------------
            mShowsTabs.add(ShowsAzFragment.newInstance());
            // This order fixes the page indices: 0 is the A-Z list and 1 is the latest list. The
            // tab buttons and the argument check rely on these values.
            mShowsTabs.add(ShowsRecentFragment.newInstance());
        }

        @Override
        public final int getCount() {
            // Always 2, the number of fragments added in the constructor.
            return mShowsTabs.size();
        }

        @Override
        public final Fragment getItem(int position) {
            // Returns the existing instance for the position instead of creating a new fragment on
            // each call.
            return mShowsTabs.get(position);
        }
    }

    /**
     * Listener for ui changes on the view pager
     */
    final class PageChangeListener implements ViewPager.OnPageChangeListener {
        private PageChangeListener() {}

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (position >= 0 && position > mShowsAdapter.getCount()) {
            }
        }

        @Override
        public final void onPageSelected(int position) {
            // Keeps the highlighted button in sync whether the page changed by swipe, button click
            // or setCurrentItem.
            mShowsTabs.selectTab(position);
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
            // Do not implement
        }
    }

    /**
     * Creates a new instance of ShowsPagerFragment and passes in the default tab index
     * @param allShowsShowsTab the default tab index
     * @return an instance of this fragment
     */
    public static ShowsPagerFragment newInstance(int allShowsShowsTab){
        ShowsPagerFragment fragment = new ShowsPagerFragment();
        Bundle args = new Bundle();
        // Stored in the arguments bundle so that the starting tab survives recreation of the
        // fragment.
        args.putInt(BUNDLE_ALL_SHOWS_TAB, allShowsShowsTab);
        fragment.setArguments(args);
        return fragment;
    }

    /**********************
     * HomeBaseFragment  *
     **********************/

    @Override
    public final String getTitle(){
        // The enum constant's name serves as the title.
        return HomeTab.SHOWS.name();
    }

    /***********
     * Lifecycle
     ***********/

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");
        super.onDestroyView();

        //------------------------------
        // Clear view references
        //------------------------------
        mShowsTabs = null;
        // Cleared after super so that no destroyed views or adapter stay referenced until the next
        // onCreateDelegateView.
        mShowsAdapter = null;
        mShowsViewPager = null;
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_shows, container, false);

        mShowsTabs = (ButtonTabGroup)rootView.findViewById(R.id.btg_shows_type);
        mShowsTabs.setBackgroundColor(ColorHelper.getThemeAccentColor());
        // Elevation is only set on API 21 and above, where View.setElevation exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mShowsTabs.setElevation(mDefaultElevation);
        }

        mShowsViewPager = (ViewPager)rootView.findViewById(R.id.shows_viewpager);
        // The child fragment manager nests the tab fragments inside this fragment's lifecycle.
        mShowsAdapter = new ShowsPagerAdapter(getChildFragmentManager(), getActivity());
        mShowsViewPager.setAdapter(mShowsAdapter);
        mShowsViewPager.addOnPageChangeListener(new PageChangeListener());

        return rootView;
    }

    /***************
     * Fragment
     ***************/

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        CrashlyticsLogger.logDebug2("onCreate");
        super.onCreate(savedInstanceState);

        //------------------------------------------------------
        // Make sure the default tab index was provided
        //------------------------------------------------------
        Bundle bundle = getArguments();
        // Without arguments the error view is shown and the tab index keeps its default of 0.
        if(bundle == null) {
            showAndTrackErrorView(ErrorCode.SHOWS_ERROR, "No arguments provided to " + TAG);
            return;
        }

        // getInt returns 0 when the key is absent, which selects the A-Z tab.
        mAllShowsTabIndex = bundle.getInt(BUNDLE_ALL_SHOWS_TAB);
        // Only the A-Z (0) and latest (1) tabs exist
        if(mAllShowsTabIndex != 0 && mAllShowsTabIndex != 1) {
            // The invalid value is reported but kept, and onViewCreated still passes it to
            // setCurrentItem.
            showAndTrackErrorView(ErrorCode.SHOWS_ERROR, "All shows tab in bundles is invalid");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ------------------------------
        // Set tab text and click handler
        // ------------------------------
        final String aToz = DiscoveryApplication.getInstance().getString(R.string.all_shows_sort_az);
        final String mostRecent = DiscoveryApplication.getInstance().getString(R.string.all_shows_sort_latest);
        // Buttons are given in page order, each pairing a label with its click handler.
        mShowsTabs.setButtons(new Pair<>(aToz, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The page change is posted to run after the click is handled. By the time it runs
                // the fragment may be detached or its view destroyed, which the check below
                // covers.
                v.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (getActivity() == null || !isAdded() || mShowsViewPager == null) {
                            // The fragment is no longer attached to its activity
                            return;
                        }

                        CrashlyticsLogger.logDebug2(String.format("onClick(%s)", aToz));

                        // Moves to the A-Z page with smooth scrolling.
                        mShowsViewPager.setCurrentItem(0, true);
                    }
                });
            }
        }), new Pair<>(mostRecent, new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            v.post(new Runnable() {
                @Override
                public final void run() {
                    CrashlyticsLogger.logDebug2(String.format("onClick(%s)", mostRecent));
                    // The pager is null once onDestroyView has run.
                    if (mShowsViewPager != null) {
                        mShowsViewPager.setCurrentItem(1, true);
                    }
                }
            });
            }
        }));

        if(mShowsViewPager != null) {
            // The starting page is applied without animation. The pager exists here because
            // onCreateDelegateView has already run.
            mShowsViewPager.setCurrentItem(mAllShowsTabIndex);
        }
    }

    /************
     * Load Lifecycle
     ************/

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();
        // Only logs; the child fragments cancel their own loads in their own onPause.
        if(!isFragmentDataLoaded()) {
            CrashlyticsLogger.logError("doCancelLoad");
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();
        //------------------------------------------------
        // Load the data, if necessary
        //------------------------------------------------
        if (!isFragmentDataLoaded()) {
            // Each resume with the flag false re-selects the current tab through loadData.
            loadData();
        }
    }

    @Override
    public final void loadData() {
        // Runs only from onResume, after the view exists, so the tab group and pager are not null
        // here.
        CrashlyticsLogger.logError("doLoadData");
        //-------------------------------------
        // Start loading the current tab's data
        //-------------------------------------
        mShowsTabs.selectTab(mShowsViewPager.getCurrentItem());
    }
}
