/*
 * Shows tab of the home screen that switches between an A–Z list and a recent list, each held by a
 * child fragment in its own FrameLayout from the inflated layout. The starting tab index travels
 * in the arguments from newInstance, is checked in onCreate and handed to the ButtonTabGroup in
 * onViewCreated. Each tab's click handler posts work that creates its child on first use and swaps
 * which container is visible. loadData drops both children so a handler attaches fresh ones, and
 * onDestroyView clears the container and child references that the posted work checks before
 * running.
 */
package com.veltavo.discoverygo.fragments.home.shows;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.controls.views.ButtonTabGroup;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.home.HomeBaseFragment;

public class ShowsTabFragment extends HomeBaseFragment {
    /**
     * Argument key under which newInstance stores the starting tab and onCreate reads it back.
     */
    public static String BUNDLE_ALL_SHOWS_TAB = "all_shows_tab";
    private String TAG = com.veltavo.discoverygo.util.CrashlyticsLogger.getTag(getClass());
    private ButtonTabGroup mButtonTabGroup;
    private FrameLayout mShowsAtoZContainer;
    private ShowsAzFragment mHomeTabShowsAtoZFragment;
    private FrameLayout mShowsRecentContainer;
    private ShowsRecentFragment mHomeTabShowsRecentFragment;
    /**
     * Starting tab read from the arguments: 0 for the A–Z button and 1 for the recent button,
     * matching the order the buttons are set in onViewCreated.
     */
    private int mAllShowsTabIndex;

    /**
     * The index goes into the arguments rather than a field so it survives the system recreating
     * the fragment through its default constructor.
     */
    public static ShowsTabFragment newInstance(int allShowsTab) {
        ShowsTabFragment showsTabFragment = new ShowsTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(BUNDLE_ALL_SHOWS_TAB, allShowsTab);
        showsTabFragment.setArguments(bundle);
        return showsTabFragment;
    }

    @Override
    public final String getTitle() {
        // Reads the string through the application instance, so it needs no attached activity.
        return DiscoveryApplication.getInstance().getString(R.string.home_tab_shows);
    }

    @Override
    public void onDestroyView() {
        com.veltavo.discoverygo.util.CrashlyticsLogger.logDebug2("onDestroyView");

        // Nulling the containers makes any click runnable still queued on a view return early
        // instead of touching detached views or committing a transaction.
        mShowsAtoZContainer = null;
        mShowsRecentContainer = null;
        mHomeTabShowsAtoZFragment = null;
        mHomeTabShowsRecentFragment = null;

        super.onDestroyView();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_shows, container, false);

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.btg_shows_type_container);
        linearLayout.setBackgroundColor(com.veltavo.discoverygo.util.ColorHelper.getThemeAccentColor());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists only from API 21, hence the version check.
            linearLayout.setElevation(mDefaultElevation);
        }

        mButtonTabGroup = (ButtonTabGroup) rootView.findViewById(R.id.btg_shows_type);
        mShowsAtoZContainer = (FrameLayout) rootView.findViewById(R.id.container_shows_atoz);
        mShowsRecentContainer = (FrameLayout) rootView.findViewById(R.id.container_shows_recent);

        // Push the content below the action bar
        int[] attrs = new int[]{android.R.attr.actionBarSize};
        // Reads the theme's action bar height in pixels, falling back to 0 if the theme lacks the
        // attribute; the TypedArray is recycled right after because it is pooled. Needs an
        // attached activity.
        TypedArray ta = getActivity().obtainStyledAttributes(attrs);
        int offset = (int) ta.getDimension(0, 0);
        ta.recycle();
        rootView.setPadding(0, offset, 0, 0);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        com.veltavo.discoverygo.util.CrashlyticsLogger.logDebug2("onCreate");

        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing key reads as 0, so the A–Z tab is the default.
            mAllShowsTabIndex = arguments.getInt(BUNDLE_ALL_SHOWS_TAB);

            // An out-of-range value still stays in mAllShowsTabIndex; only the error view is
            // shown.
            if (mAllShowsTabIndex != 0 && mAllShowsTabIndex != 1) {
                showAndTrackErrorView(ErrorCode.SHOWS_ERROR, "All shows tab in bundles is invalid");
            }
        } else {
            showAndTrackErrorView(ErrorCode.SHOWS_ERROR, "No arguments provided to " + TAG);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mButtonTabGroup.setButtons(
            new Pair<String, View.OnClickListener>(getString(R.string.all_shows_sort_az), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posting defers the fragment work until after the click returns, so the guard
                    // below must recheck state that may have changed meanwhile, such as the view
                    // having been destroyed.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null && isAdded() && mShowsAtoZContainer != null && mShowsRecentContainer != null) {
                                com.veltavo.discoverygo.util.CrashlyticsLogger.logDebug2(String.format("onClick(%s)", getString(R.string.all_shows_sort_az)));

                                // The child is created and committed only once; later clicks just
                                // flip visibility, so the list keeps its state while hidden.
                                if (mHomeTabShowsAtoZFragment == null) {
                                    mHomeTabShowsAtoZFragment = ShowsAzFragment.newInstance();

                                    getChildFragmentManager().beginTransaction().replace(
                                        mShowsAtoZContainer.getId(), mHomeTabShowsAtoZFragment).commit();
                                }

                                mShowsAtoZContainer.setVisibility(View.VISIBLE);
                                // INVISIBLE rather than GONE keeps the hidden container laid out
                                // in place.
                                mShowsRecentContainer.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }),
            new Pair<String, View.OnClickListener>(getString(R.string.all_shows_sort_latest), new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            // Same guard as the A–Z handler, written as an early return.
                            if (getActivity() == null || !isAdded() || mShowsRecentContainer == null || mShowsAtoZContainer == null) {
                                return;
                            }
                            com.veltavo.discoverygo.util.CrashlyticsLogger.logDebug2(String.format("onClick(%s)", getString(R.string.all_shows_sort_latest)));

                            if (mHomeTabShowsRecentFragment == null) {
                                mHomeTabShowsRecentFragment = ShowsRecentFragment.newInstance();

                                getChildFragmentManager().beginTransaction().replace(
                                    mShowsRecentContainer.getId(), mHomeTabShowsRecentFragment).commit();
                            }

                            mShowsRecentContainer.setVisibility(View.VISIBLE);
                            mShowsAtoZContainer.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            })
        );

        if (mButtonTabGroup != null) {
            mButtonTabGroup.selectTab(mAllShowsTabIndex);
        }
    }

    @Override
    public void onPause() {
        com.veltavo.discoverygo.util.CrashlyticsLogger.logDebug2("onPause");
        super.onPause();

        // Only logs; nothing is cancelled here.
        if (!isFragmentDataLoaded()) {
            com.veltavo.discoverygo.util.CrashlyticsLogger.logInfo2("doCancelLoad");
        }
    }

    @Override
    public void onResume() {
        com.veltavo.discoverygo.util.CrashlyticsLogger.logDebug2("onResume");
        super.onResume();

        // Loads once per instance unless the loaded flag is cleared, so returning to the tab does
        // not rebuild the children.
        if (!isFragmentDataLoaded()) {
            loadData();
        }
    }

    @Override
    public final void loadData() {
        com.veltavo.discoverygo.util.CrashlyticsLogger.logDebug2("doLoadData");

        com.veltavo.discoverygo.util.CrashlyticsLogger.logInfo2("doCancelLoad");
        // Returns before the loaded flag is set, so a later onResume tries again.
        if (isActivityDestroyed()) {
            return;
        }

        if (mHomeTabShowsAtoZFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after instance state is
            // saved, at the cost of the removal being lost if that saved state is restored.
            getChildFragmentManager().beginTransaction().remove(mHomeTabShowsAtoZFragment).commitAllowingStateLoss();
            // Clearing the reference makes the next run of this tab's click handler create and
            // attach a new child.
            mHomeTabShowsAtoZFragment = null;
        }
        if (mHomeTabShowsRecentFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mHomeTabShowsRecentFragment).commitAllowingStateLoss();
            mHomeTabShowsRecentFragment = null;
        }

        if (mButtonTabGroup != null) {
            // Re-selects the current tab, giving the ButtonTabGroup the index it already holds.
            mButtonTabGroup.selectTab(mButtonTabGroup.getSelectedTab());
        }

        showContentView();
        setIsFragmentDataLoaded(true);
    }

}
