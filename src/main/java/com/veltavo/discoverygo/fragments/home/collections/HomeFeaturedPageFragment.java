/*
 * Builds the home tab's featured page out of child fragments, each placed into its own frame
 * container of one inflated layout. loadData starts four separate fetches: expanded curated list,
 * curated list, watch-more list and featured page. Each success callback stores its collection and
 * swaps in a child fragment, or hides the container when the collection is empty or the fetch
 * fails. The featured-page result drives onFragmentDataLoaded, which rebuilds most sections and
 * marks the data loaded. Every section follows one pattern: remove the previous child, then add a
 * new one only while the view exists.
 */
package com.veltavo.discoverygo.fragments.home.collections;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.api.PageFetcher;
import com.veltavo.discoverygo.api.SettingsManager;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.home.HomeBaseFragment;
import com.veltavo.discoverygo.listeners.RoadBlockActivityListener;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.parsers.EditorialCollectionParser;
import com.veltavo.discoverygo.models.api.parsers.pages.FeaturedPageParser;
import com.veltavo.discoverygo.models.api.settings.Roadblock;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DeviceUtils;
import com.veltavo.discoverygo.util.ImageDownloadTask;

public class HomeFeaturedPageFragment extends HomeBaseFragment implements RoadBlockActivityListener.HomeActivityListener {

    /**
     * Built from the runtime class, so a subclass gets a tag naming itself rather than this class.
     */
    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Frame slots looked up in onCreateDelegateView; each hosts at most one child fragment, whose
     * container id is the target of the replace transactions below.
     */
    private FrameLayout mFeaturedContainer;
    private FrameLayout mContinueWatchingContainer;
    private FrameLayout mRecentContainer;
    private FrameLayout mShortformContainer;
    private FrameLayout mRecommendedContainer;
    private FrameLayout mPopularContainer;
    private FrameLayout mCuratedListContainer;
    private FrameLayout mCuratedExpandedListContainer;
    private FrameLayout mWatchMoreContainer;

    /**
     * Held in a field, unlike the expanded-list and watch-more fetchers, so cancelTasks can cancel
     * it.
     */
    private PageFetcher mFeaturedPageTask;

    /**
     * Last parsed featured page; null until the first featured fetch succeeds, and while it is
     * null showContinueWatchingFragment adds nothing.
     */
    private FeaturedPageParser mFeaturedPage;
    /**
     * Set by the curated-list callback, but onFragmentDataLoaded also overwrites it with the
     * recommended collection when that one has items.
     */
    private EditorialCollection mEditorialCollection;
    private EditorialCollection mExpandedCollection;
    private EditorialCollection mWatchMoreEditorialCollection;

    /**
     * Current child in each container, kept so the next rebuild can remove it before adding a
     * replacement; all are nulled in onDestroyView.
     */
    private FeaturedFragment mHomeTabFeaturedPageFeaturedFragment;
    private ContinueWatchingFragment mHomeTabFeaturedPageContinueWatchingFragment;
    private RecentFragment mHomeTabFeaturedPageRecentFragment;
    private HomeShortformFragment mHomeTabFeaturedPageShortformFragment;
    private RecentFragment mHomeTabFeaturedPageRecommendedFragment;
    private PopularFragment mHomeTabFeaturedPagePopularFragment;
    private RecentFragment mHomeTabFeaturedPageCuratedListFragment;
    private RecentFragment mHomeTabFeaturedPageCuratedListExpandedFragment;
    private HomeWatchMoreFragment mHomeTabFeaturedPageWatchMoreFragment;

    private PageFetcher mEditorialTask;

    private RelativeLayout mRoadBlockPanel;
    private ImageView mRoadBlockImageView;
    /**
     * The host activity, cast in onAttach; roadblock taps are forwarded to it.
     */
    private RoadBlockActivityListener.HomeActivityListener mRoadBlockActivityHomeListener;

    /**
     * Takes no arguments bundle; all content comes from the fetches in loadData.
     */
    public static HomeFeaturedPageFragment newInstance() {
        HomeFeaturedPageFragment fragment = new HomeFeaturedPageFragment();
        return fragment;
    }

    @Override
    public final String getTitle() {
        return DiscoveryApplication.getInstance().getString(R.string.home);
    }

    /**
     * Each time the tab becomes visible the continue-watching child is rebuilt; onResume also
     * routes through here with true.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showContinueWatchingFragment();
        }
    }

    /**
     * Drops view and child references and cancels the held fetches before the base teardown, so no
     * new child is built for a view that is going away.
     */
    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");
        mFeaturedContainer = null;
        mContinueWatchingContainer = null;
        mRecentContainer = null;
        mShortformContainer = null;
        mRecommendedContainer = null;

        mHomeTabFeaturedPageFeaturedFragment = null;
        mHomeTabFeaturedPageContinueWatchingFragment = null;
        mHomeTabFeaturedPageRecentFragment = null;
        mHomeTabFeaturedPageShortformFragment = null;
        mHomeTabFeaturedPageRecommendedFragment = null;
        mHomeTabFeaturedPagePopularFragment = null;
        mHomeTabFeaturedPageCuratedListFragment = null;
        mHomeTabFeaturedPageCuratedListExpandedFragment = null;
        mHomeTabFeaturedPageWatchMoreFragment = null;

        cancelTasks();

        super.onDestroyView();
    }

    /**
     * Inflates the page, finds every container, shows the roadblock panel when enabled and sizes
     * the featured container from the screen metrics.
     */
    @Override
    public View onCreateDelegateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home_tab_featuredpage, container, false);
        mFeaturedContainer = (FrameLayout) root.findViewById(R.id.container_featured);
        // Screen metrics are read here and used below to size the featured container.
        DisplayMetrics metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Made focusable so the requestFocus at the end of onFragmentDataLoaded can land on it.
        mFeaturedContainer.setFocusable(true);
        mFeaturedContainer.setFocusableInTouchMode(true);
        mContinueWatchingContainer = (FrameLayout) root.findViewById(R.id.container_continue_watching);
        mRecentContainer = (FrameLayout) root.findViewById(R.id.container_recent);
        mShortformContainer = (FrameLayout) root.findViewById(R.id.container_shortform);
        mRecommendedContainer = (FrameLayout) root.findViewById(R.id.container_recommended);
        mPopularContainer = (FrameLayout) root.findViewById(R.id.container_popular);
        mCuratedListContainer = (FrameLayout) root.findViewById(R.id.container_editorial);
        mCuratedExpandedListContainer = (FrameLayout) root.findViewById(R.id.container_expanded);
        mWatchMoreContainer = (FrameLayout) root.findViewById(R.id.container_watch_more);
        mRoadBlockPanel = (RelativeLayout) root.findViewById(R.id.container_roadblock_panel);

        // The panel is shown only when casting is enabled; the banner is loaded and made clickable
        // only when a roadblock exists, so with no roadblock the panel is visible without a
        // banner.
        if (mRoadBlockPanel != null) {
            DiscoveryApplication.getInstance();
            if (DiscoveryApplication.isChromecastEnabled()) {
                mRoadBlockPanel.setVisibility(View.VISIBLE);
                SettingsManager.getRequests();
                Roadblock roadblock = SettingsManager.getRoadblock2();
                if (roadblock != null) {
                    mRoadBlockImageView = (ImageView) root.findViewById(R.id.roadblock_panel_logo);
                    new ImageDownloadTask(mRoadBlockImageView).execute(roadblock.getBannerImageUrl());
                    // A tap goes through onRoadblockAction to the host activity listener.
                    mRoadBlockImageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            onRoadblockAction();
                        }
                    });
                }
            }
        }


        // The cast assumes the featured container sits inside a LinearLayout in the inflated
        // layout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mFeaturedContainer.getLayoutParams();

        DeviceForm form = DeviceUtils.getDeviceForm(this.getActivity());

        // Non-phone forms get 80% of the screen height, truncated by intValue: 1200 px gives 960,
        // 1199 px gives 959. Phones whose container width is MATCH_PARENT get a height equal to
        // the screen width, for example a 1080 px wide screen gives a 1080 x 1080 area; other
        // phones keep the layout's height.
        if (form != DeviceForm.Phone) {
            params.height = new Double(metrics.heightPixels * 0.80).intValue();
        } else if (params.width == LinearLayout.LayoutParams.MATCH_PARENT) {
            params.height = metrics.widthPixels;
        }
        mFeaturedContainer.setLayoutParams(params);
        return root;
    }

    /**
     * Held fetches are cancelled only while loading is unfinished, so a loaded page keeps its
     * content and onResume does not refetch it.
     */
    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();
        setUserVisibleHint(false);
        if (!isFragmentDataLoaded()) {
            cancelTasks();
        }
    }

    /**
     * Pairs with onPause: a load that was cancelled or never finished is restarted here.
     */
    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();
        setUserVisibleHint(true);
        if (!isFragmentDataLoaded()) {
            loadData();
        }
    }

    /**
     * Cancels and nulls both held fetchers so the next loadData builds fresh ones; the local
     * expanded-list and watch-more fetchers are not reached here.
     */
    private void cancelTasks() {
        if (mFeaturedPageTask != null) {
            mFeaturedPageTask.cancelRequests();
            mFeaturedPageTask = null;
        }

        if (mEditorialTask != null) {
            mEditorialTask.cancelRequests();
            mEditorialTask = null;
        }
    }

    /**
     * Resets to the loading state and starts four fetches whose callbacks can arrive in any order;
     * only the featured-page fetch ends the loading state.
     */
    @Override
    public final void loadData() {
        cancelTasks();
        showLoaderView();
        setIsFragmentDataLoaded(false);

        Network network = NetworkManager.getRequests().getCurrentNetwork();
        // Without a current network the link comes from the front door; with one, from that
        // network's own links, and the analytics view name below is then prefixed with the network
        // code.
        String href = network == null ? FrontDoorFetcher.getRequests().getLinkHref(RelEnum.FEATURED_PAGE) : network.getLinksHref(RelEnum.FEATURED_PAGE);
        if (network == null) {
            MediaAnalytics.sendShowViewEvent(getActivity(), getString(R.string.analytics_pageview_home), getString(R.string.analytics_screentype_aggregated_feature), null);
        } else {
            MediaAnalytics.sendShowViewEvent(getActivity(), network.getCode() + getString(R.string.analytics_pageview_network_featured), getString(R.string.analytics_screentype_network_feature), null);
        }

        // cancelTasks has just nulled both fields, so these checks always create new fetchers
        // here.
        if (mFeaturedPageTask == null) {
            mFeaturedPageTask = new PageFetcher();
        }

        if (mEditorialTask == null) {
            mEditorialTask = new PageFetcher();
        }

        // Kept only in a local variable, so neither cancelTasks nor onDestroyView can cancel this
        // request.
        PageFetcher mExpandedCollectionPageFetcher = new PageFetcher();
        mExpandedCollectionPageFetcher.getExpandedCuratedList(this.getActivity(),
                new TaskCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The callback assumes the result is an EditorialCollectionParser; another
                        // type would throw ClassCastException.
                        mExpandedCollection = ((EditorialCollectionParser) result).getCollection();

                        // The old child is removed even when the view is gone; a new one is added
                        // only while the view exists, and an empty collection hides the container
                        // instead.
                        if (mHomeTabFeaturedPageCuratedListExpandedFragment != null) {
                            getChildFragmentManager().beginTransaction().remove(mHomeTabFeaturedPageCuratedListExpandedFragment).commitAllowingStateLoss();
                            mHomeTabFeaturedPageCuratedListExpandedFragment = null;
                        }

                        if (!(getView() == null)) {
                            int size = mExpandedCollection.getItems().size();
                            if (size > 0) {
                                mHomeTabFeaturedPageCuratedListExpandedFragment = RecentFragment.newInstance(mExpandedCollection, "CuratedListExpandedFragment");
                                getChildFragmentManager().beginTransaction().replace(mCuratedExpandedListContainer.getId(), mHomeTabFeaturedPageCuratedListExpandedFragment).commitAllowingStateLoss();
                                mCuratedExpandedListContainer.setVisibility(View.VISIBLE);
                            } else {
                                mCuratedExpandedListContainer.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Exception error) {
                        CrashlyticsLogger.recordException(error);
                        if (error instanceof SessionInvalidatedException) {
                            onSessionInvalidated();
                        } else {
                            mCuratedExpandedListContainer.setVisibility(View.GONE);
                        }
                    }

                    // Cancellation leaves the section as it was.
                    @Override
                    public void onCancelled() {
                    }
                });

        mEditorialTask.getCuratedList(this.getActivity(),
                new TaskCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // Stored in the shared field that onFragmentDataLoaded may later replace
                        // with the recommended collection.
                        mEditorialCollection = ((EditorialCollectionParser) result).getCollection();

                        if (mHomeTabFeaturedPageCuratedListFragment != null) {
                            getChildFragmentManager().beginTransaction().remove(mHomeTabFeaturedPageCuratedListFragment).commitAllowingStateLoss();
                            mHomeTabFeaturedPageCuratedListFragment = null;
                        }

                        if (!(getView() == null)) {
                            int size = mEditorialCollection.getItems().size();
                            if (size > 0) {
                                mHomeTabFeaturedPageCuratedListFragment = RecentFragment.newInstance(mEditorialCollection, "CuratedListFragment");
                                getChildFragmentManager().beginTransaction().replace(mCuratedListContainer.getId(), mHomeTabFeaturedPageCuratedListFragment).commitAllowingStateLoss();
                                mCuratedListContainer.setVisibility(View.VISIBLE);
                            } else {
                                mCuratedListContainer.setVisibility(View.GONE);
                            }
                        }

                    }

                    @Override
                    public void onError(Exception error) {
                        // Same handling as the expanded list: session errors escalate, other
                        // errors hide only the curated-list container.
                        CrashlyticsLogger.recordException(error);
                        if (error instanceof SessionInvalidatedException) {
                            onSessionInvalidated();
                        } else {
                            mCuratedListContainer.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onCancelled() {
                    }
                });


        // The collection is stored before showing it, and onFragmentDataLoaded calls
        // showWatchMoreFragment again, so whichever of the two fetches finishes last the section
        // reflects the stored list.
        PageFetcher watchMoreTaskT = new PageFetcher();
        watchMoreTaskT.getWatchMoreList(getActivity(), new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                mWatchMoreEditorialCollection = ((EditorialCollectionParser) result).getCollection();
                showWatchMoreFragment();
            }

            @Override
            public void onError(Exception error) {
                CrashlyticsLogger.recordException(error);
                if (error instanceof SessionInvalidatedException) {
                    onSessionInvalidated();
                } else {
                    mWatchMoreContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled() {
            }
        });

        // Unlike the list fetches, a failure here replaces the page with an error view, since
        // every section in onFragmentDataLoaded depends on this result.
        mFeaturedPageTask.getFeaturedPageByHref2(this.getActivity(), href, new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                mFeaturedPage = (FeaturedPageParser) result;
                onFragmentDataLoaded();
            }

            @Override
            public void onError(Exception error) {
                CrashlyticsLogger.recordException(error);
                if (error instanceof SessionInvalidatedException) {
                    onSessionInvalidated();
                } else {
                    showAndTrackErrorView(ErrorCode.FEATURED_COLLECTION_ERROR, error.getMessage());
                }
            }

            @Override
            public void onCancelled() {
                // Only logged; no error view is shown and the loaded flag stays false.
                CrashlyticsLogger.logError("onCancelled");
            }
        });
    }

    /**
     * Rebuilds every section from mFeaturedPage; the early return leaves the loaded flag false, so
     * the next onResume loads again.
     */
    @Override
    public void onFragmentDataLoaded() {
        if (this.isDetached() || this.isActivityDestroyed()) {
            return;
        }

        // Runs first because mFeaturedPage is now set and can decide whether the continue-watching
        // section shows.
        showContinueWatchingFragment();
        if (mHomeTabFeaturedPageRecentFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mHomeTabFeaturedPageRecentFragment).commitAllowingStateLoss();
            mHomeTabFeaturedPageRecentFragment = null;
        }

        if (!(getView() == null)) {
            // The recent child is added regardless of item count, and its container's visibility
            // is never changed.
            mHomeTabFeaturedPageRecentFragment = RecentFragment.newInstance(mFeaturedPage.getRecent(), "RecentFragment");
            getChildFragmentManager().beginTransaction().replace(mRecentContainer.getId(), mHomeTabFeaturedPageRecentFragment).commitAllowingStateLoss();
        }

        if (mHomeTabFeaturedPageShortformFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mHomeTabFeaturedPageShortformFragment).commitAllowingStateLoss();
            mHomeTabFeaturedPageShortformFragment = null;
        }

        if (!(getView() == null)) {
            // Shortform is shown only when the page reports items, otherwise its container is
            // hidden.
            if (mFeaturedPage.hasShortformItems()) {
                mHomeTabFeaturedPageShortformFragment = HomeShortformFragment.newInstance(mFeaturedPage.getShortform());
                getChildFragmentManager().beginTransaction().replace(mShortformContainer.getId(), mHomeTabFeaturedPageShortformFragment).commitAllowingStateLoss();
                mShortformContainer.setVisibility(View.VISIBLE);
            } else {
                mShortformContainer.setVisibility(View.GONE);
            }
        }

        if (mHomeTabFeaturedPageFeaturedFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mHomeTabFeaturedPageFeaturedFragment).commitAllowingStateLoss();
            mHomeTabFeaturedPageFeaturedFragment = null;
        }

        if (!(getView() == null)) {
            // The featured child is always added while the view exists, with no item check.
            mHomeTabFeaturedPageFeaturedFragment = FeaturedFragment.newInstance(mFeaturedPage.getFeatured());
            getChildFragmentManager().beginTransaction().replace(mFeaturedContainer.getId(), mHomeTabFeaturedPageFeaturedFragment).commitAllowingStateLoss();
        }

        if (mHomeTabFeaturedPageRecommendedFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mHomeTabFeaturedPageRecommendedFragment).commitAllowingStateLoss();
            mHomeTabFeaturedPageRecommendedFragment = null;
        }

        if (!(getView() == null)) {
            // Requires a non-null recommended collection with at least one item, and reuses
            // mEditorialCollection to hold it.
            if (mFeaturedPage.getRecommended() != null && mFeaturedPage.getRecommended().getItems().size() > 0) {
                mEditorialCollection = mFeaturedPage.getRecommended();
                mHomeTabFeaturedPageRecommendedFragment = RecentFragment.newInstance(mEditorialCollection, "RecommendedFragment");
                getChildFragmentManager().beginTransaction().replace(mRecommendedContainer.getId(), mHomeTabFeaturedPageRecommendedFragment).commitAllowingStateLoss();
                mRecommendedContainer.setVisibility(View.VISIBLE);
            } else {
                mRecommendedContainer.setVisibility(View.GONE);
            }
        }

        if (mHomeTabFeaturedPagePopularFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mHomeTabFeaturedPagePopularFragment).commitAllowingStateLoss();
            mHomeTabFeaturedPagePopularFragment = null;
        }

        if (!(getView() == null)) {
            // Popular follows the shortform pattern, keyed on hasPopularItems.
            if (mFeaturedPage.hasPopularItems()) {
                mHomeTabFeaturedPagePopularFragment = PopularFragment.newInstance(mFeaturedPage.getPopular());
                getChildFragmentManager().beginTransaction().replace(mPopularContainer.getId(), mHomeTabFeaturedPagePopularFragment).commitAllowingStateLoss();
                mPopularContainer.setVisibility(View.VISIBLE);
            } else {
                mPopularContainer.setVisibility(View.GONE);
            }
        }

        // If the watch-more fetch has not finished yet its collection is null, so the container is
        // hidden until that callback shows it.
        showWatchMoreFragment();
        showContentView();
        // Set only after every section is rebuilt; from then on onPause keeps the fetch state and
        // onResume skips loadData.
        setIsFragmentDataLoaded(true);
        // Guarded because onDestroyView may already have nulled the container.
        if (mFeaturedContainer != null) {
            mFeaturedContainer.requestFocus();
        }
    }

    /**
     * Checks the collection, its item list and the count in order, so a missing or empty list
     * hides the container rather than throwing.
     */
    private void showWatchMoreFragment() {
        if (mHomeTabFeaturedPageWatchMoreFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mHomeTabFeaturedPageWatchMoreFragment).commitAllowingStateLoss();
            mHomeTabFeaturedPageWatchMoreFragment = null;
        }

        if (!(getView() == null)) {
            if (mWatchMoreEditorialCollection != null && mWatchMoreEditorialCollection.getItems() != null && mWatchMoreEditorialCollection.getItems().size() > 0) {
                mHomeTabFeaturedPageWatchMoreFragment = HomeWatchMoreFragment.newInstance(mWatchMoreEditorialCollection);
                getChildFragmentManager().beginTransaction().replace(mWatchMoreContainer.getId(), mHomeTabFeaturedPageWatchMoreFragment).commitAllowingStateLoss();
                mWatchMoreContainer.setVisibility(View.VISIBLE);
            } else {
                mWatchMoreContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The child gets no data; mFeaturedPage only decides whether it shows. While mFeaturedPage is
     * null the old child is removed and the container's visibility is left unchanged.
     */
    private void showContinueWatchingFragment() {
        if (mHomeTabFeaturedPageContinueWatchingFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mHomeTabFeaturedPageContinueWatchingFragment).commitAllowingStateLoss();
            mHomeTabFeaturedPageContinueWatchingFragment = null;
        }

        if (!(getView() == null)) {
            if (mFeaturedPage != null) {
                if (mFeaturedPage.hasContinueWatchingItems()) {
                    mHomeTabFeaturedPageContinueWatchingFragment = ContinueWatchingFragment.newInstance();
                    getChildFragmentManager().beginTransaction().replace(mContinueWatchingContainer.getId(), mHomeTabFeaturedPageContinueWatchingFragment).commitAllowingStateLoss();
                    mContinueWatchingContainer.setVisibility(View.VISIBLE);
                } else {
                    mContinueWatchingContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Uses the Activity overload and requires the host to implement the roadblock listener,
     * turning a failed cast into a ClassCastException that names the host.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);

        try {
            mRoadBlockActivityHomeListener = (RoadBlockActivityListener.HomeActivityListener) context;
        } catch (ClassCastException castException) {
            // The hosting activity does not implement the interface RoadBlockActivityListener
            throw new ClassCastException(context.toString() + " must implement IRoadBlockActivityListener.IHomeActivityListener");
        }
    }

    /**
     * Relies on onAttach having set the listener; before attach it would be null.
     */
    @Override
    public final void onRoadblockAction() {
        mRoadBlockActivityHomeListener.onRoadblockAction();
    }
}
