/*
 * Shows one editorial collection as a horizontal row of cards. The collection arrives as a
 * parcelable argument, its embedded items fill the adapter, and a paginator attached to the list's
 * scrolling fetches more pages. onCreate reads the collection, onCreateDelegateView builds the
 * list and adapter, and onResume calls loadData whenever the loaded flag is clear. onDestroyView
 * resets that flag, so a rebuilt view is refilled. The pagination callback, loadData and the
 * pause/resume pair share mPageNumber, the adapter and the cached item list, while card clicks go
 * to the host activity, which must implement VideoListener.
 */
package com.veltavo.discoverygo.fragments.home.collections;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.adapters.HomeRecentAdapter;
import com.veltavo.discoverygo.controls.decorations.BottomRightSpaceDecoration;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.controls.loaders.RecentPaginator;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.listeners.video.VideoListener;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.listeners.content.DataLoadListener;
import com.veltavo.discoverygo.listeners.content.HomeRecentAdapterListener;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.List;

public class HomeShortformFragment extends BaseContentFragment implements DataLoadable, HomeRecentAdapterListener, DataLoadListener
{
    /**
     * Tag taken from the runtime class; used only to name this fragment in the missing-arguments
     * error message.
     */
    private String TAG = CrashlyticsLogger.getTag(getClass());
    public static final String BUNDLE_SHORTFORM = "shortform";

    /**
     * Cap checked by the pagination callback: with 2, one fetched page is appended after the
     * embedded items, and the next successful fetch is dropped and ends paging.
     */
    private static final int TOTAL_PAGES_TO_SHOW = 2;
    // Views
    private RecyclerView mShortformRecyclerView;
    private TextView mHeaderTextView;

    // Data
    private PaginatedLoader mShortformPagination;
    /**
     * Listener returned by the paginator and added to the list; kept so cancelPagination can
     * remove it again.
     */
    private RecyclerView.OnScrollListener mShortformScrollListener;
    private HomeRecentAdapter mHomeShortformAdapter;
    /**
     * Items last shown: set from the collection in loadData, refreshed from the adapter on pause,
     * and checked for emptiness in onFragmentDataLoaded.
     */
    private List<CollectionItem> mShortformItems;
    private EditorialCollection mShortform;

    /**
     * Successful page fetches since the last loadData, which resets it to 0 so each reload gets a
     * fresh page budget.
     */
    private int mPageNumber = 0;

    // Listeners
    private VideoListener mHomeActivityShortformListener;

    /**
     * Stores the collection in the arguments bundle under BUNDLE_SHORTFORM, where onCreate reads
     * it back; fragment arguments are kept when the fragment is recreated.
     */
    public static HomeShortformFragment newInstance(EditorialCollection shortform)
    {
        HomeShortformFragment shortformFragment = new HomeShortformFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_SHORTFORM, shortform);
        shortformFragment.setArguments(args);
        return shortformFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement VideoListener; if it does not, attaching fails with a
        // ClassCastException that names the activity.
        try {
            mHomeActivityShortformListener = (VideoListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IHomeActivityRecentListener");
        }
    }

    @Override
    public void onDetach() {
        CrashlyticsLogger.logDebug2("onDetach");
        // Cleared on detach so the fragment holds no reference to the departed activity.
        mHomeActivityShortformListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_tab_featuredpage_shortform, container, false);

        mHeaderTextView = view.findViewById(R.id.txt_shortform_header);
        // Header shows the collection name in upper case, or is empty when no collection was
        // passed.
        mHeaderTextView.setText(mShortform != null ? mShortform.getName().toUpperCase() : "");

        mShortformRecyclerView = view.findViewById(R.id.rv_shortform);

        // When the layout has no list, everything below is skipped and the adapter stays null,
        // which addItemsToAdapter and the lifecycle methods check for.
        if(mShortformRecyclerView != null) {

            int categoryRowSpacePaddingBetweenItemsDimen = getActivity().getResources().getDimensionPixelSize(
                    R.dimen.shows_az_divider_space);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            mShortformRecyclerView.addItemDecoration(new BottomRightSpaceDecoration(0, categoryRowSpacePaddingBetweenItemsDimen));

            mHomeShortformAdapter = new HomeRecentAdapter(getActivity(), getString(R.string.analytics_segment_shortform), this);

            // With change animations off, item updates such as notifyVisibleItemsChanged on resume
            // rebind in place instead of cross-fading.
            RecyclerView.ItemAnimator animator = mShortformRecyclerView.getItemAnimator();
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            mShortformRecyclerView.setLayoutManager(layoutManager);
            mShortformRecyclerView.setAdapter(mHomeShortformAdapter);
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        CrashlyticsLogger.logDebug2("onCreate");
        super.onCreate(savedInstanceState);
        // A missing bundle or missing collection shows the error view but does not stop creation;
        // mShortform then stays null.
        Bundle args = getArguments();
        if (args == null) {
            showAndTrackErrorView(ErrorCode.RECENT_COLLECTION_ERROR, "No arguments provided to " + TAG);
        }
        else {
            mShortform = args.getParcelable(BUNDLE_SHORTFORM);
            if (mShortform == null) {
                showAndTrackErrorView(ErrorCode.RECENT_COLLECTION_ERROR, "Recent bundle is null or empty");
            }
        }
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");
        // The list and adapter belong to the old view, and the loaded flag is reset, so the next
        // onResume runs loadData against the new view.
        mShortformRecyclerView = null;
        mHomeShortformAdapter = null;
        cancelPagination();
        setIsFragmentDataLoaded(false);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();
        // An unfinished load is cancelled; a finished one snapshots the adapter's items, including
        // any fetched page.
        if (!isFragmentDataLoaded()) {
            cancelPagination();
        } else if (mHomeShortformAdapter != null) {
            mShortformItems = mHomeShortformAdapter.getItems();
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();
        // Loads on the first resume and after the view was rebuilt; otherwise only the visible
        // cards are refreshed.
        if (!isFragmentDataLoaded()) {
            loadData();
        } else if (mHomeShortformAdapter != null) {
            mHomeShortformAdapter.notifyVisibleItemsChanged(mShortformRecyclerView);
        }
    }

    /**
     * Cancels the paginator and forgets it so getPagination builds a new one, and removes its
     * scroll listener when both the list and the listener still exist.
     */
    private void cancelPagination() {
        CrashlyticsLogger.logError("doCancelLoad");
        if (mShortformPagination != null) {
            mShortformPagination.cancel();
            mShortformPagination = null;
        }
        if (mShortformRecyclerView != null && mShortformScrollListener != null) {
            mShortformRecyclerView.removeOnScrollListener(mShortformScrollListener);
        }
        mShortformScrollListener = null;
    }

    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");

        // Paging is cancelled and the page count reset before the adapter is cleared and refilled,
        // so the refilled list starts with a new paginator and a full page budget.
        cancelPagination();
        mPageNumber = 0;

        if (mShortform != null) {
            mShortformItems = mShortform.getItems();
        }

        if(mHomeShortformAdapter != null) {
            mHomeShortformAdapter.clearItems();
        }

        if (mShortform != null) {
            // getPagination creates the paginator and attaches its scroll listener to the list, so
            // this step needs the view; the paginator is then primed with the next-page URL
            // embedded in the collection.
            getPagination().setNextUrl(mShortform.getEmbedPagination().getNext());
        }

        addItemsToAdapter(mShortformItems);

        // Also runs when mShortform is null; mShortformItems then keeps its earlier value, and a
        // null or empty list shows the error view.
        onFragmentDataLoaded();
    }

    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");

        // Only a non-empty item list marks the fragment as loaded; after an error view the flag
        // stays clear, so the next onResume retries loadData.
        if (mShortformItems == null || mShortformItems.size() == 0) {
            showAndTrackErrorView(ErrorCode.RECENT_COLLECTION_ERROR, "Recent items is null or empty");
        }
        else {
            showContentView();
            setIsFragmentDataLoaded(true);
        }
    }

    @Override
    public final void onItemClick(CollectionItem item) {
        mHomeActivityShortformListener.onCollectionItem(item);

        // After the click is forwarded, an item that wraps video content is also recorded as the
        // last clicked video.
        if(item.getItem() instanceof IVideoContentModel) {
            setLastVideoClicked(((IVideoContentModel)item.getItem()));
        }
    }

    @Override
    public final void onInfoClick(Video video) {
        mHomeActivityShortformListener.onVideoAdded(video);
    }

    @Override
    public final void onPlayClick(Video video) {
        mHomeActivityShortformListener.onVideoRemoved(video);
    }

    @Override
    public final void onLockClick(Video video) {
        mHomeActivityShortformListener.onVideoDownloaded(video);
    }

    /**
     * Lazily builds a RecentPaginator whose callback appends pages to the adapter, together with
     * the scroll listener that drives it; both persist until cancelPagination clears them.
     */
    private PaginatedLoader getPagination() {
        if (mShortformPagination == null) {
            mShortformPagination = new RecentPaginator(new BaseCallback<EditorialCollection>() {
                @Override
                public final void onSuccess2(EditorialCollection shortform) {
                    // Example: the first fetch makes mPageNumber 1, which is below 2, so its items
                    // are appended; the second makes it 2, so its items are discarded and paging
                    // ends as if no next URL existed.
                    mPageNumber += 1;
                    if (mPageNumber < TOTAL_PAGES_TO_SHOW) {
                        super.onSuccess2(shortform);
                        addItemsToAdapter(shortform.getItems());
                    } else {
                        onNoNextUrl();
                    }
                }

                @Override
                public final void onFailure(Exception e) {
                    super.onFailure(e);
                    // Once data is loaded, a failure only reaches the base callback and the filled
                    // row stays visible; before that, the error view shows the exception message.
                    if (!isFragmentDataLoaded()) {
                        showAndTrackErrorView(ErrorCode.RECENT_COLLECTION_ERROR, e.getMessage());
                    }
                }

                @Override
                public final void onNoNextUrl() {
                    super.onNoNextUrl();

                    if (mHomeShortformAdapter != null) {
                        // hideLoader is posted to run later on the list's UI thread instead of
                        // being called right away.
                        mShortformRecyclerView.post(() -> reloadAdapter());
                    }
                }

                private void reloadAdapter() {
                    // The adapter is checked again because the view may be destroyed between
                    // posting and running.
                    if (mHomeShortformAdapter != null) {
                        mHomeShortformAdapter.hideLoader();
                    }
                }

                @Override
                public final Context getContext() {
                    // Gives the loader the host activity, or null once isActivityDestroyed reports
                    // it gone.
                    return isActivityDestroyed() ? null : getActivity();
                }
            });
            mShortformScrollListener =
                    mShortformPagination.scrollListener(mShortformRecyclerView.getLayoutManager());
            mShortformRecyclerView.addOnScrollListener(mShortformScrollListener);
        }
        return mShortformPagination;
    }

    private void addItemsToAdapter(List<CollectionItem> items) {
        // Ignores null or empty lists, as well as calls made before the adapter exists or after
        // the view is destroyed.
        if (mHomeShortformAdapter != null && items != null && items.size() > 0) {
            mHomeShortformAdapter.addItems(items);
        }
    }
}
