/*
 * Shows a swipeable carousel of featured items taken from the Featured object in the fragment
 * arguments. It appends further pages as the user nears the last page and auto-advances every five
 * seconds. onCreate reads the Featured object; loadData, called on resume until the fragment is
 * loaded, adds the first items, gives the next-page URL to a FeaturedPaginator, and marks the
 * fragment loaded. Selecting one of the last pages asks the paginator for the next URL, and each
 * page it returns is appended through updateAdapters. A Timer thread posts messages to a Handler,
 * which moves the pager forward; dragging, pausing and resuming stop or restart it.
 */
package com.veltavo.discoverygo.fragments.home.collections;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.adapters.HomeFeaturedAdapter;
import com.veltavo.discoverygo.adapters2.FeaturedPagerAdapter;
import com.veltavo.discoverygo.controls.loaders.FeaturedPaginator;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.listeners.video.HomeActivityFeaturedListener;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.listeners.content.DataLoadListener;
import com.veltavo.discoverygo.listeners.content.HomeFeaturedAdapterListener;
import com.veltavo.discoverygo.models.api.Featured;
import com.veltavo.discoverygo.models.api.FeaturedItem;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FeaturedFragment extends BaseContentFragment implements DataLoadable, HomeFeaturedAdapterListener, DataLoadListener {

    /**
     * The key under which newInstance stores the Featured parcelable and onCreate reads it back.
     */
    public static final String BUNDLE_FEATURED = "featured";

    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Milliseconds between auto-advance steps, also used as the delay before the first step.
     */
    private static final long AUTO_ADVANCE_TIMER_INTERVAL = 5000;
    /**
     * The page indicator is made visible only when there are more than this many items, that is,
     * two or more.
     */
    private static final int MIN_FEATURED_ITEMS = 1;

    private Featured mFeatured;
    /**
     * The items currently shown. loadData seeds it from mFeatured, onPause refreshes it from an
     * adapter, and onFragmentDataLoaded requires it to be non-empty.
     */
    private List<FeaturedItem> mFeaturedItems;

    private ViewPager mFeaturedViewPager;
    private HomeFeaturedAdapter mHomeFeaturedAdapter;
    private FeaturedPagerAdapter mFeaturedPagerAdapter;
    private HomeActivityFeaturedListener mHomeActivityFeaturedListener;
    private PaginatedLoader mFeaturedPagination;
    /**
     * Together with the handler and task below, this forms one auto-advance run; stopAutoAdvance
     * cancels and clears all three.
     */
    private Timer autoAdvanceTimer;
    private Handler autoAdvanceHandler;
    private TimerTask autoAdvanceTimerTask;
    /**
     * False while the user is dragging; pause and resume stop or start the timer only while it is
     * true.
     */
    private boolean autoAdvanceEnabled = true;

    public static FeaturedFragment newInstance(Featured featured) {
        final FeaturedFragment fragment = new FeaturedFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_FEATURED, featured);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement HomeActivityFeaturedListener; otherwise attaching fails
        // with a ClassCastException that names the context.
        try {
            mHomeActivityFeaturedListener = (HomeActivityFeaturedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IHomeActivityFeaturedListener");
        }
    }

    @Override
    public void onDetach() {
        CrashlyticsLogger.logDebug2("onDetach");
        mHomeActivityFeaturedListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_home_tab_featuredpage_featured, container, false);
        // Tablets use the rv_featured pager and other device forms use vp_featured; both branches
        // wire the adapter, the indicator and the page listener in the same way.
        if (getDeviceForm(getActivity()) == DeviceForm.Tablet) {
            mFeaturedViewPager = (ViewPager) rootView.findViewById(R.id.rv_featured);

            if (mFeaturedViewPager != null) {
                int recyclerBottomSpacing = getActivity().getResources().getDimensionPixelSize(R.dimen.shows_az_divider_space);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mFeaturedPagerAdapter = new FeaturedPagerAdapter(getChildFragmentManager());
                mFeaturedViewPager.setAdapter(mFeaturedPagerAdapter);
                // The indicator's visibility is set from the argument items before it is bound to
                // the pager.
                CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator_circles);
                configureIndicator(indicator);
                indicator.setViewPager(mFeaturedViewPager);
                mFeaturedViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    // For example, with 5 pages, selecting position 4 (4 >= 5 - 1) asks the
                    // paginator for the next page.
                    private final static int VISIBLE_THRESHOLD = 1;

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public final void onPageSelected(final int position) {
                        if (position >= mFeaturedPagerAdapter.getCount() - VISIBLE_THRESHOLD) {
                            getPagination().loadNextUrl();
                        }
                    }

                    @Override
                    public final void onPageScrollStateChanged(final int state) {
                        // A drag sets the flag to false, so the branch below reaches
                        // stopAutoAdvance and the timer cannot move the page during the user's
                        // swipe.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            if (autoAdvanceEnabled != false) {
                                autoAdvanceEnabled = false;
                                if (autoAdvanceEnabled) {
                                    startAutoAdvance();
                                } else {
                                    stopAutoAdvance();
                                }
                            }
                        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                            if (autoAdvanceEnabled != true) {
                                autoAdvanceEnabled = true;
                                if (autoAdvanceEnabled) {
                                    startAutoAdvance();
                                } else {
                                    stopAutoAdvance();
                                }
                            }
                        }
                    }
                });

            }
        } else {
            // The pager for device forms other than tablets.
            mFeaturedViewPager = (ViewPager) rootView.findViewById(R.id.vp_featured);

            if (mFeaturedViewPager != null) {
                mFeaturedPagerAdapter = new FeaturedPagerAdapter(getChildFragmentManager());
                mFeaturedViewPager.setAdapter(mFeaturedPagerAdapter);
                CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator_circles);
                configureIndicator(indicator);

                indicator.setViewPager(mFeaturedViewPager);
                mFeaturedViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    private final static int VISIBLE_THRESHOLD = 1;

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public final void onPageSelected(final int position) {
                        // Same look-ahead as in the tablet branch: landing on the last page
                        // requests the next one.
                        if (position >= mFeaturedPagerAdapter.getCount() - VISIBLE_THRESHOLD) {
                            getPagination().loadNextUrl();
                        }
                    }

                    @Override
                    public final void onPageScrollStateChanged(final int state) {
                        // Same drag and idle handling as in the tablet branch.
                        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                            if (autoAdvanceEnabled != false) {
                                autoAdvanceEnabled = false;
                                if (autoAdvanceEnabled) {
                                    startAutoAdvance();
                                } else {
                                    stopAutoAdvance();
                                }
                            }
                        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                            if (autoAdvanceEnabled != true) {
                                autoAdvanceEnabled = true;
                                if (autoAdvanceEnabled) {
                                    startAutoAdvance();
                                } else {
                                    stopAutoAdvance();
                                }
                            }
                        }
                    }
                });
            }
        }

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        CrashlyticsLogger.logDebug2("onCreate");
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        // Without arguments, or without a Featured object in them, an error view is shown and
        // mFeatured stays null, so loadData later returns at once.
        if (args == null) {
            showAndTrackErrorView(ErrorCode.FEATURED_COLLECTION_ERROR, "No arguments provided to " + TAG);
            return;
        }

        mFeatured = args.getParcelable(BUNDLE_FEATURED);
        if (mFeatured == null) {
            showAndTrackErrorView(ErrorCode.FEATURED_COLLECTION_ERROR, "Featured bundle is null");
        }
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");

        // The views are dropped before cancelLoad; cancelLoad only touches the loader.
        mFeaturedViewPager = null;
        mHomeFeaturedAdapter = null;
        mFeaturedPagerAdapter = null;

        cancelLoad();

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();
        // A load that has not finished is abandoned. Otherwise the shown items are captured from
        // whichever adapter exists, reading the pager adapter's field directly.
        if (!isFragmentDataLoaded()) {
            cancelLoad();
        } else {
            if (mHomeFeaturedAdapter != null) {
                mFeaturedItems = mHomeFeaturedAdapter.getItems();
            } else if (mFeaturedPagerAdapter != null) {
                mFeaturedItems = mFeaturedPagerAdapter.mFeaturedItems;
            }
        }

        // Stopping here keeps the timer from firing while the fragment is paused.
        if (autoAdvanceEnabled) {
            stopAutoAdvance();
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();
        // Data is loaded only until the fragment is first marked loaded; auto-advance restarts on
        // each resume unless a drag is in progress.
        if (!isFragmentDataLoaded()) {
            loadData();
        }

        if (autoAdvanceEnabled) {
            startAutoAdvance();
        }
    }

    /**
     * Cancels and drops the paginator so that the next getPagination call builds a new one; does
     * nothing when none exists.
     */
    private void cancelLoad() {
        CrashlyticsLogger.logError("doCancelLoad");

        if (mFeaturedPagination != null) {
            mFeaturedPagination.cancel();
            mFeaturedPagination = null;
        }
    }

    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");

        // With no Featured object there is nothing to show, and the loaded flag stays false.
        if (mFeatured == null) {
            return;
        }
        cancelLoad();
        mFeaturedItems = mFeatured.getItems();
        if (mHomeFeaturedAdapter != null) {
            mHomeFeaturedAdapter.clearItems();
        }
        // getPagination creates a new paginator here, because cancelLoad just dropped the old one;
        // it starts from the embedded next-page URL.
        getPagination().setNextUrl(mFeatured.getEmbedPagination().getNext());
        updateAdapters(mFeaturedItems);
        onFragmentDataLoaded();
    }

    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");
        // The fragment counts as loaded only when there is at least one item; it then
        // smooth-scrolls back to page 0. An empty or null list shows FEATURED_COLLECTION_ERROR
        // instead.
        if (mFeaturedItems != null && mFeaturedItems.size() != 0) {
            if (mFeaturedViewPager != null) {
                mFeaturedViewPager.setCurrentItem(0, true);
            }
            showContentView();
            setIsFragmentDataLoaded(true);
        } else {
            showAndTrackErrorView(ErrorCode.FEATURED_COLLECTION_ERROR, "Featured items is null or empty");
        }
    }

    @Override
    public final void onFeaturedClick(final FeaturedItem featuredItem) {
        // Clicks are passed straight to the host listener set in onAttach.
        mHomeActivityFeaturedListener.onFeaturedItemClicked(featuredItem);
    }

    /**
     * The paginator is created lazily and kept until cancelLoad. Its callback appends each fetched
     * page, hides the loader when there is no next URL, and shows an error view only before the
     * first load.
     */
    private PaginatedLoader getPagination() {
        if (mFeaturedPagination == null) {
            mFeaturedPagination = new FeaturedPaginator(null, new BaseCallback<Featured>() {

                @Override
                public final Context getContext() {
                    return isActivityDestroyed() ? null : getActivity();
                }

                @Override
                public final void onSuccess2(final Featured item) {
                    super.onSuccess2(item);

                    // Each later page is appended after the items already in the adapters.
                    updateAdapters(item.getItems());
                }

                @Override
                public final void onNoNextUrl() {
                    super.onNoNextUrl();
                    if (mHomeFeaturedAdapter != null) {
                        mHomeFeaturedAdapter.hideLoader();
                    }
                }

                @Override
                public final void onFailure(final Exception e) {
                    super.onFailure(e);
                    if (!isFragmentDataLoaded()) {
                        showAndTrackErrorView(ErrorCode.FEATURED_COLLECTION_ERROR, e.getMessage());
                    }
                }
            });
        }
        return mFeaturedPagination;
    }

    /**
     * A null or empty list is ignored; otherwise the items are appended to each adapter that
     * currently exists.
     */
    private void updateAdapters(final List<FeaturedItem> items) {
        if (items != null && items.size() > 0) {
            if (mHomeFeaturedAdapter != null) {
                mHomeFeaturedAdapter.addItems(items);
            }
            if (mFeaturedPagerAdapter != null) {
                mFeaturedPagerAdapter.addItems(items);
            }
        }
    }

    /**
     * Stopping first means at most one timer runs. The Handler created with no Looper argument is
     * bound to the calling thread's looper, so page changes run there rather than on the Timer
     * thread.
     */
    private void startAutoAdvance() {
        stopAutoAdvance();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages from a replaced handler are ignored by the identity check. For example,
                // with 3 pages and current page 2, the next page is (2 + 1) % 3 = 0, which wraps
                // back to the first.
                if (autoAdvanceHandler == this && mFeaturedViewPager.getAdapter().getCount() > 0) {
                    // Wrap around to the front of the list
                    int nextPageIndex = (mFeaturedViewPager.getCurrentItem() + 1) % mFeaturedViewPager.getAdapter().getCount();
                    mFeaturedViewPager.setCurrentItem(nextPageIndex, true);
                }
            }
        };
        autoAdvanceHandler = handler;

        autoAdvanceTimerTask = new TimerTask() {
            // The message code sent on each tick; handleMessage does not read it.
            private final static int MESSAGE_READ = 1;

            @Override
            public void run() {
                handler.obtainMessage(MESSAGE_READ).sendToTarget();
            }
        };

        autoAdvanceTimer = new Timer();
        // The first tick comes 5000 ms after this call, and then one every 5000 ms.
        autoAdvanceTimer.scheduleAtFixedRate(autoAdvanceTimerTask, AUTO_ADVANCE_TIMER_INTERVAL, AUTO_ADVANCE_TIMER_INTERVAL);
    }

    /**
     * Clears pending page-change messages, then cancels the task and the timer; each field ends as
     * null, and the call does nothing when auto-advance is not running.
     */
    private void stopAutoAdvance() {
        if (autoAdvanceHandler != null) {
            autoAdvanceHandler.removeCallbacksAndMessages(null);
            autoAdvanceHandler = null;
        }

        if (autoAdvanceTimerTask != null) {
            autoAdvanceTimerTask.cancel();
            autoAdvanceTimerTask = null;
        }

        if (autoAdvanceTimer != null) {
            autoAdvanceTimer.cancel();
            autoAdvanceTimer = null;
        }
    }

    private void configureIndicator(CirclePageIndicator indicator) {
        // For example, 1 item fails the "> 1" test and the layout's own visibility is kept, while
        // 2 items make the indicator visible; nothing here hides it.
        if (mFeatured != null && mFeatured.getItems() != null && mFeatured.getItems().size() > MIN_FEATURED_ITEMS) {
            indicator.setVisibility(View.VISIBLE);
        }
    }
}
