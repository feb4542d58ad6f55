/*
 * Shows an editorial collection as a horizontal row of cards, seeded with the items embedded in
 * the collection and extended by at most one fetched page as the user scrolls. The collection
 * comes in through the arguments bundle: onCreate unpacks it, onCreateDelegateView builds the list
 * and a WatchMoreAdapter, and onResume runs loadData while the loaded flag is clear. loadData, the
 * paginator callback and the pause/resume pair share the page counter, the adapter and the cached
 * items. Card clicks go to the host activity, which must implement HomeActivityWatchMoreListener.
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
import com.veltavo.discoverygo.adapters.WatchMoreAdapter;
import com.veltavo.discoverygo.controls.decorations.BottomRightSpaceDecoration;
import com.veltavo.discoverygo.controls.loaders.EditorialCollectionLoader;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.listeners.activity.home.HomeActivityWatchMoreListener;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.listeners.content.DataLoadListener;
import com.veltavo.discoverygo.listeners.content.HomeWatchMoreAdapterListener;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.List;

public class HomeWatchMoreFragment extends BaseContentFragment implements DataLoadable, HomeWatchMoreAdapterListener, DataLoadListener
{
    /**
     * Tag taken from the runtime class; used only to name this fragment in the missing-arguments
     * error message.
     */
    private String TAG = CrashlyticsLogger.getTag(getClass());
    public static final String BUNDLE_WATCH_MORE = "watch_more";
    /**
     * Checked against mPageNumber in onSuccess2: with 2, exactly one fetched page is appended
     * before paging stops.
     */
    private static final int TOTAL_PAGES_TO_SHOW = 2;

    // Views
    private RecyclerView mWatchMoreRecyclerView;
    private TextView mHeaderTextView;

    // Data
    private PaginatedLoader mWatchMorePagination;
    /**
     * Kept so cancelPagination can remove this listener from the list.
     */
    private RecyclerView.OnScrollListener mWatchMoreScrollListener;
    private WatchMoreAdapter mHomeWatchMoreAdapter;
    /**
     * Set from the collection in loadData and replaced by the adapter's contents on pause; its
     * emptiness decides between content and error view.
     */
    private List<CollectionItem> mWatchMoreItems;
    private EditorialCollection mWatchMore;

    /**
     * Counts successful page fetches since the last loadData, which resets it to 0.
     */
    private int mPageNumber = 0;

    // Listeners
    private HomeActivityWatchMoreListener mHomeActivityWatchMoreListener;

    /**
     * The collection travels in the arguments bundle under BUNDLE_WATCH_MORE, so onCreate can read
     * it back after the fragment is recreated.
     */
    public static HomeWatchMoreFragment newInstance(EditorialCollection watchMore) {
        HomeWatchMoreFragment homeWatchMoreFragment = new HomeWatchMoreFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_WATCH_MORE, watchMore);
        homeWatchMoreFragment.setArguments(args);
        return homeWatchMoreFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching to an activity that does not implement HomeActivityWatchMoreListener fails
        // with a ClassCastException naming the activity.
        try {
            mHomeActivityWatchMoreListener = (HomeActivityWatchMoreListener) activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IHomeActivityWatchMoreListener");
        }
    }

    @Override
    public void onDetach() {
        mHomeActivityWatchMoreListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home_tab_featuredpage_watch_more, container, false);

        mHeaderTextView = view.findViewById(R.id.txt_watch_more_header);
        // The header wraps to at most two lines and shows the upper-cased collection name, or
        // nothing when no collection was passed.
        mHeaderTextView.setMaxLines(2);
        mHeaderTextView.setText(mWatchMore != null ? mWatchMore.getName().toUpperCase() : "");

        mWatchMoreRecyclerView = view.findViewById(R.id.rv_watch_more);

        // When the layout has no list, no adapter is created, and later adapter calls are skipped
        // by their null checks.
        if(mWatchMoreRecyclerView != null) {

            int categoryRowSpacePaddingBetweenItemsDimen = getActivity().getResources().getDimensionPixelSize(
                    R.dimen.row_watch_more_divider_space);

            mHomeWatchMoreAdapter = new WatchMoreAdapter(getDeviceForm(getActivity()), this);

            // Disabling change animations lets the visible-item refresh on resume rebind cards in
            // place without a cross-fade.
            RecyclerView.ItemAnimator animator = mWatchMoreRecyclerView.getItemAnimator();
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            mWatchMoreRecyclerView.addItemDecoration(new BottomRightSpaceDecoration(0, categoryRowSpacePaddingBetweenItemsDimen));
            mWatchMoreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            mWatchMoreRecyclerView.setAdapter(mHomeWatchMoreAdapter);
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing bundle or collection shows the error view but does not stop creation;
        // mWatchMore then stays null.
        Bundle args = getArguments();
        if (args == null) {
            showAndTrackErrorView(ErrorCode.CURATEDLIST_ERROR, "No arguments provided to " + TAG);
        }
        else {
            mWatchMore = args.getParcelable(BUNDLE_WATCH_MORE);
            if (mWatchMore == null) {
                showAndTrackErrorView(ErrorCode.CURATEDLIST_ERROR, "Watch more bundle is null");
            }
        }
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");
        // The loaded flag is reset along with the view references, so the next onResume calls
        // loadData and refills the new list.
        mWatchMoreRecyclerView = null;
        mHomeWatchMoreAdapter = null;
        cancelPagination();
        setIsFragmentDataLoaded(false);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();
        // A load still in progress is cancelled; a finished one copies the adapter's items,
        // fetched page included, into mWatchMoreItems.
        if (!isFragmentDataLoaded()) {
            cancelPagination();
        } else if (mHomeWatchMoreAdapter != null) {
            mWatchMoreItems = mHomeWatchMoreAdapter.getItems();
        } else {
            CrashlyticsLogger.logError("Adapter not set for Watch More fragment");
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();
        // A fresh view is loaded; an already loaded one only has its visible cards rebound.
        if (!isFragmentDataLoaded()) {
            loadData();
        } else if (mHomeWatchMoreAdapter != null) {
            mHomeWatchMoreAdapter.notifyVisibleItemsChanged(mWatchMoreRecyclerView);
        }
    }

    @Override
    public final void loadData() {
        // Resets paging before clearing the adapter, so the refilled list starts with a new
        // paginator and page budget.
        cancelPagination();
        mPageNumber = 0;

        if (mHomeWatchMoreAdapter != null) {
            mHomeWatchMoreAdapter.clearItems();
        }

        // Without a collection, nothing is loaded and the loaded flag stays clear, so each
        // onResume tries loadData again.
        if (mWatchMore != null) {
            mWatchMoreItems = mWatchMore.getItems();
            // Building the paginator attaches its scroll listener to the list, so this needs the
            // view; it starts from the next-page URL embedded in the collection.
            getPagination().setNextUrl(mWatchMore.getEmbedPagination().getNext());
            addItemsToAdapter(mWatchMoreItems);
            onFragmentDataLoaded();
        }
    }

    private void cancelPagination() {
        // Returns early when no paginator exists, leaving any scroll listener and its field as
        // they are.
        if(mWatchMorePagination == null) {
            return;
        }

        mWatchMorePagination.cancel();
        mWatchMorePagination = null;
        if (mWatchMoreRecyclerView != null && mWatchMoreScrollListener != null) {
            mWatchMoreRecyclerView.removeOnScrollListener(mWatchMoreScrollListener);
        }
        mWatchMoreScrollListener = null;
    }

    @Override
    public void onFragmentDataLoaded() {
        // Only a non-empty list marks the fragment as loaded; otherwise the error view is shown
        // and the flag stays clear.
        if (mWatchMoreItems == null || mWatchMoreItems.size() == 0) {
            showAndTrackErrorView(ErrorCode.CURATEDLIST_ERROR, "Watch More items is null or empty");
        }
        else {
            showContentView();
            setIsFragmentDataLoaded(true);
        }
    }

    @Override
    public final void onItemClick(CollectionItem item) {
        mHomeActivityWatchMoreListener.onCollectionItemClicked(item);
    }

    private PaginatedLoader getPagination() {
        if (mWatchMorePagination == null) {
            // The callback shares mPageNumber with loadData and appends each accepted page to the
            // adapter.
            mWatchMorePagination = new EditorialCollectionLoader(new BaseCallback<EditorialCollection>() {
                @Override
                public final void onSuccess2(EditorialCollection watchMore) {
                    // Example: the first fetch makes mPageNumber 1, which is below 2, so its items
                    // are added; the second makes it 2, so they are skipped and the loader is
                    // hidden through onNoNextUrl.
                    mPageNumber += 1;
                    if (mPageNumber < TOTAL_PAGES_TO_SHOW) {
                        super.onSuccess2(watchMore);
                        addItemsToAdapter(watchMore.getItems());
                    } else {
                        onNoNextUrl();
                    }
                }

                @Override
                public final void onFailure(Exception e) {
                    super.onFailure(e);
                    // Failures before the first successful load show the error view; later ones
                    // leave the filled row visible.
                    if (!isFragmentDataLoaded()) {
                        showAndTrackErrorView(ErrorCode.FEATURED_COLLECTION_ERROR, e.getMessage());
                    }
                }

                @Override
                public final void onNoNextUrl() {
                    super.onNoNextUrl();
                    if (mHomeWatchMoreAdapter != null) {
                        // Hiding the loader is posted to the list's UI thread to run later rather
                        // than immediately.
                        mWatchMoreRecyclerView.post(() -> reloadAdapter());
                    }
                }

                private void reloadAdapter() {
                    // The adapter is checked again because the view may be destroyed before the
                    // posted task runs.
                    if (mHomeWatchMoreAdapter != null) {
                        mHomeWatchMoreAdapter.hideLoader();
                    }
                }

                @Override
                public final Context getContext() {
                    // Returns null once the activity is reported destroyed, otherwise the host
                    // activity.
                    return isActivityDestroyed() ? null : getActivity();
                }
            });
            mWatchMoreScrollListener =
                    mWatchMorePagination.scrollListener(mWatchMoreRecyclerView.getLayoutManager());
            mWatchMoreRecyclerView.addOnScrollListener(mWatchMoreScrollListener);
        }
        return mWatchMorePagination;
    }

    private void addItemsToAdapter(List<CollectionItem> items) {
        // Skips null or empty lists and calls made while no adapter exists.
        if (mHomeWatchMoreAdapter != null && items != null && items.size() > 0) {
            mHomeWatchMoreAdapter.addItems(items);
        }
    }
}
