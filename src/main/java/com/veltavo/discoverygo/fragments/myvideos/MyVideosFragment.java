/*
 * Host screen for the my-videos sections. On phones it inflates a per-type layout and embeds one
 * child fragment: favorites, continue watching or watchlist, chosen by mMyVideosType. On other
 * device forms it builds a ViewPager with sliding tabs through MyVideosPagerAdapter and sends
 * analytics events on each page change. It serves as the MyVideosFragmentListener for its
 * children, forwarding clicks to the activity listener and edit mode to the pager and tabs.
 * Visibility, refresh and some lifecycle calls go to the pager's tabs when a pager adapter exists,
 * otherwise to the single nested fragment.
 */
package com.veltavo.discoverygo.fragments.myvideos;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.adapters2.MyVideosPagerAdapter;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.controls.slidingtablayout.SlidingTabLayout;
import com.veltavo.discoverygo.controls.viewpagers.MyVideosViewPager;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.home.HomeBaseFragment;
import com.veltavo.discoverygo.listeners.MyVideosActivityListener;
import com.veltavo.discoverygo.listeners.content.MyVideosFragmentListener;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DeviceUtils;

/**
 * MyVideos base fragment that contains tabs to add customized fragments located under MyVideos component.
 */
public class MyVideosFragment extends HomeBaseFragment implements DataLoadable, MyVideosFragmentListener {
    /**
     * Tab order is continue watching 0, favorites 1, watch later 2. It matches the literal cases
     * in onPageSelected.
     */
    private static final int WATCH_LATER_POSITION = 2;
    private static final int FAVORITES_POSITION = 1;
    private static final int CONTINUE_WATCHING_POSITION = 0;
    /**
     * Bundle key that keeps the section type available after the system recreates this fragment.
     */
    private static final String ARG_MY_VIDEOS_TYPE = "my_videos_type";
    //Widgets
    private SlidingTabLayout mMyVideosSlidingTabs;
    private MyVideosViewPager mMyVideosViewPager;
    private MyVideosPagerAdapter mMyVideosPagerAdapter;
    private MyVideosActivityListener mMyVideosActivityListener;
    /**
     * Must be non-null by the time the phone branch of onCreateDelegateView or getTitle runs,
     * since a switch on a null enum throws NullPointerException.
     */
    private MyVideosTypeEnum mMyVideosType;
    private String TAG = CrashlyticsLogger.getTag(this.getClass());
    /**
     * Set only by the phone branch. It stays null when the pager layout is used.
     */
    private AbstractMyVideosFragment nestedFragment;

    /**
     * Requires the MyVideosType to start from; on phones each MyVideos component maps to one fragment.
     */
    public static MyVideosFragment newInstance(MyVideosTypeEnum myVideosType) {
        // The type is both assigned to the field and stored in the arguments. The field is lost
        // when the system rebuilds the fragment through its no-argument constructor; the arguments
        // survive.
        MyVideosFragment myVideosFragment = new MyVideosFragment();
        myVideosFragment.mMyVideosType = myVideosType;
        Bundle args = new Bundle();
        args.putSerializable(ARG_MY_VIDEOS_TYPE, myVideosType);
        myVideosFragment.setArguments(args);
        return myVideosFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the type from the arguments only when the field was not already set, which is
        // the recreated case.
        if (mMyVideosType == null && getArguments() != null) {
            mMyVideosType = (MyVideosTypeEnum) getArguments().getSerializable(ARG_MY_VIDEOS_TYPE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement MyVideosActivityListener. The cast failure is
            // rethrown with a message naming the activity.
            mMyVideosActivityListener = (MyVideosActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IMyVideosActivityListener");
        }
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        // Inflate the layout for this fragment
        if (DeviceUtils.getDeviceForm(getActivity()) == DeviceForm.Phone) {
            // Any type not listed leaves view null, so null is returned as the view.
            switch (mMyVideosType) {
                case FAVORITES:
                    view = inflater.inflate(R.layout.fragment_myvideos_fav_shows, container, false);
                    this.nestedFragment =  FavoritesFragment.newInstance(this);
                    // Goes through the child fragment manager. commit() is
                    // asynchronous, so the nested fragment is not attached yet when this returns.
                    getChildFragmentManager().beginTransaction().replace(R.id.container_fav_shows, nestedFragment).commit();
                    break;
                case CONTINUE_WATCHING:
                    view = inflater.inflate(R.layout.fragment_myvideos_continue_watching, container, false);
                    this.nestedFragment =  ContinueWatchingFragment.newInstance(this);
                    getChildFragmentManager().beginTransaction().replace(R.id.container_continue_watching_hamburger, nestedFragment).commit();
                    break;
                case WATCHLIST:
                    view = inflater.inflate(R.layout.fragment_myvideos_watch_later, container, false);
                    this.nestedFragment =  WatchlistFragment.newInstance(this);
                    getChildFragmentManager().beginTransaction().replace(R.id.container_watch_later, nestedFragment).commit();
                    break;
                default:
                    break;
            }
        } else {
            view = inflater.inflate(R.layout.fragment_myvideos, container, false);
            mMyVideosViewPager = (MyVideosViewPager) view.findViewById(R.id.vp_myvideos);
            mMyVideosSlidingTabs = (SlidingTabLayout) view.findViewById(R.id.slidingtabs_myvideos);
            mMyVideosSlidingTabs.setCustomTabView(R.layout.col_sliding_tab_myvideos);
            mMyVideosSlidingTabs.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.greyEEE));
            mMyVideosSlidingTabs.setSelectedIndicatorColors(ColorHelper.getThemeAccentColor());
            // The pager adapter gets the child fragment manager and this fragment as the listener,
            // so tab fragments report clicks and edit mode back here.
            mMyVideosPagerAdapter = new MyVideosPagerAdapter(getActivity(), getChildFragmentManager(), this);
            mMyVideosViewPager.setAdapter(mMyVideosPagerAdapter);
            mMyVideosViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public final void onPageScrollStateChanged(int state) {
                }

                @Override
                public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public final void onPageSelected(int position) {
                    String pageToTrack = "";
                    String sourceType = "";

                    // The source stays unchanged only when it equals the home page-view string and
                    // no tab has been selected yet. Otherwise the tab tracked last becomes the
                    // source.
                    if (source.equals(getString(R.string.analytics_pageview_home)) && linkDestination.equals("")) {
                    } else {
                        source = linkDestination;
                    }

                    // Example: selecting favorites and then watch later sends favorites' screen
                    // type as the source and watch later's screen type as the destination on the
                    // second event. A position outside 0 to 2 leaves both strings empty.
                    switch (position) {
                        case 0:
                            sourceType = getString(R.string.analytics_screentype_continue_watching);
                            pageToTrack = getString(R.string.analytics_pageview_continue_watching);
                            break;
                        case 1:
                            sourceType = getString(R.string.analytics_screentype_favorite_shows);
                            pageToTrack = getString(R.string.analytics_pageview_favorite_shows);
                            break;
                        case 2:
                            sourceType = getString(R.string.analytics_screentype_watch_later);
                            pageToTrack = getString(R.string.analytics_pageview_watch_later);
                            break;
                    }
                    // Remembers the current tab's screen type so the next selection can report it
                    // as its source.
                    linkDestination = sourceType;
                    // The event string has the shape source|header-main|<non-hamburger nav
                    // label>|destination.
                    String eventToTrack = String.format(
                            "%s|%s|%s",
                            source,
                            "header-main|" + getString(R.string.analytics_nav_clicks_non_hamburger),
                            linkDestination);
                    MediaAnalytics.sendAnalyticsEvent(MediaAnalytics.AnalyticsEvent.createNavigationEvent(getActivity(), eventToTrack, pageToTrack));
                    if (pageToTrack != null) {
                        MediaAnalytics.sendShowViewEvent(getActivity(), pageToTrack, sourceType, null);
                    }


                }
            });
            mMyVideosSlidingTabs.setViewPager(mMyVideosViewPager);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded manually only while the child is not added, for example
        // while its commit is still pending. An added child already gets these callbacks from the
        // child fragment manager.
        if(this.nestedFragment != null && !this.nestedFragment.isAdded()) {
            this.nestedFragment.onResume();
        }
    }

    @Override
    public void onPause() {
        if(this.nestedFragment != null && !this.nestedFragment.isAdded()) {
            this.nestedFragment.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // After these references are dropped, refresh and setUserVisibleHint no longer take the
        // pager path.
        mMyVideosViewPager = null;
        mMyVideosPagerAdapter = null;
        if(this.nestedFragment != null && !this.nestedFragment.isAdded()) {
            this.nestedFragment.onDestroyView();
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // With a pager, every tab fragment gets the same visibility hint. Without one, only the
        // phone child does.
        if (mMyVideosPagerAdapter != null) {
            for (AbstractMyVideosFragment videosFragment : mMyVideosPagerAdapter.mMyVideosTabs) {
                videosFragment.setUserVisibleHint(isVisibleToUser);
            }
        }else if(this.nestedFragment != null){
            this.nestedFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public final void onVideoClicked(Video video) {
        mMyVideosActivityListener.openVideo(video);
    }

    @Override
    public final void onVideoSelectionChanged(Video video) {
        mMyVideosActivityListener.openVideoDetails(video);
    }

    @Override
    public final void setEditMode(boolean toggle) {
        // Both views exist only in the pager layout, so on phones this call does nothing here. The
        // child toggles its own adapter.
        if (mMyVideosViewPager != null) {
            mMyVideosViewPager.setEditMode(toggle);
        }
        if (mMyVideosSlidingTabs != null) {
            mMyVideosSlidingTabs.setEditMode(toggle);
        }
    }

    @Override
    public final void onShowClicked(Show show) {
        mMyVideosActivityListener.openShow(show);
    }

    public final void refresh() {
        // Refresh goes to all pager tabs when there is a pager, else reloads the single child.
        // With neither, an error view is shown and tracked.
        if (mMyVideosPagerAdapter != null) {
            mMyVideosPagerAdapter.refreshTabs();
        } else if(this.nestedFragment != null){
            this.nestedFragment.loadData();
        }
        else {
            showAndTrackErrorView(ErrorCode.WATCH_LIST, "Missing pager adapter");
        }
    }

    @Override
    public final String getTitle() {
        // Any type not listed falls back to the continue-watching title.
        int titleId = 0;
        switch (mMyVideosType) {
            case FAVORITES:
                titleId = R.string.favorite_shows;
                break;
            case CONTINUE_WATCHING:
                titleId = R.string.continue_watching;
                break;
            case WATCHLIST:
                titleId = R.string.watch_later;
                break;
            default:
                titleId = R.string.continue_watching;
                break;
        }
        return DiscoveryApplication.getInstance().getString(titleId);
    }

    /**
     * Analytics source shared across page selections. It starts as "home" and later holds the last
     * tab's screen type.
     */
    String source = "home";

    /**
     * Screen type of the last selected tab. It stays empty until the first page selection.
     */
    String linkDestination = "";
}
