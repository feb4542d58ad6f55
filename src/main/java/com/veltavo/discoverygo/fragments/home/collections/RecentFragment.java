/*
 * Shows one editorial collection of recently added videos as a horizontal row with an upper-case
 * header, reading the collection from the arguments bundle built by newInstance. onCreate reads
 * the collection, onCreateDelegateView builds the header, adapter and list, and onResume calls
 * loadData, which fills the adapter with the embedded items and seeds a lazily created paginator
 * with the next-page URL. The paginator's scroll listener fetches further pages into the same
 * adapter until the page limit is reached. loadData, cancelPagination and the paginator callback
 * share mRecentPagination, mRecentScrollListener and mPageNumber, and the base class's loaded flag
 * decides whether onResume reloads. Item, info, play and lock clicks are forwarded to the host's
 * VideoListener.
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

public class RecentFragment extends BaseContentFragment implements DataLoadable, HomeRecentAdapterListener, DataLoadListener {

    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Limit on pages fetched by scrolling, counted by mPageNumber; the embedded items are not
     * counted.
     */
    private static final int TOTAL_PAGES_TO_SHOW = 2;
    public static final String BUNDLE_RECENT = "recent";
    /**
     * Host activity, set by the cast in onAttach and cleared in onDetach, so click forwarding
     * needs the fragment to be attached.
     */
    private VideoListener mHomeActivityRecentListener;
    private EditorialCollection mRecent;
    private List<CollectionItem> mRecentItems;
    private HomeRecentAdapter mHomeRecentAdapter;
    private TextView mHeaderTextView;
    private RecyclerView mRecentRecyclerView;
    /**
     * Set by newInstance directly on this object rather than in the arguments bundle; onCreate
     * reads it only when reading the collection fails.
     */
    private String mInstanceName;
    /**
     * Pages delivered since the last loadData, which resets it to 0; the callback pre-increments
     * it before the limit check.
     */
    private int mPageNumber = 0;
    private PaginatedLoader mRecentPagination;
    private RecyclerView.OnScrollListener mRecentScrollListener;

    /**
     * The collection is stored in the arguments bundle so onCreate can read it back, including
     * when the system recreates the fragment from its arguments.
     */
    public static RecentFragment newInstance(EditorialCollection recent, String instanceName) {
        RecentFragment rAdapter = new RecentFragment();
        rAdapter.mInstanceName = instanceName;

        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_RECENT, recent);
        rAdapter.setArguments(bundle);

        return rAdapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a descriptive ClassCastException if the host activity does not implement
        // VideoListener.
        try {
            mHomeActivityRecentListener = (VideoListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IHomeActivityRecentListener");
        }
    }

    @Override
    public void onDetach() {
        CrashlyticsLogger.logDebug2("onDetach");
        mHomeActivityRecentListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home_tab_featuredpage_recent, container, false);
        // Computed once and used both for the header view and for the adapter; empty when onCreate
        // found no collection.
        final String headerText = mRecent != null ? mRecent.getName().toUpperCase() : "";
        mHeaderTextView = (TextView) view.findViewById(R.id.txt_recently_added_header);
        mHeaderTextView.setText(headerText);
        mRecentRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recent);

        // The adapter is created only when the layout contains the list; showItems, onPause and
        // onResume check mHomeRecentAdapter for null.
        if (mRecentRecyclerView != null) {
            final int spacePixels = getActivity().getResources().getDimensionPixelSize(R.dimen.shows_az_divider_space);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            mRecentRecyclerView.addItemDecoration(new BottomRightSpaceDecoration(0, spacePixels));
            mHomeRecentAdapter = new HomeRecentAdapter(getActivity(), headerText, this);
            RecyclerView.ItemAnimator itemAnimator = mRecentRecyclerView.getItemAnimator();
            // Change animations are turned off so in-place updates such as
            // notifyVisibleItemsChanged redraw rows without a cross-fade.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
            mRecentRecyclerView.setLayoutManager(layoutManager);
            mRecentRecyclerView.setAdapter(mHomeRecentAdapter);
        }
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        CrashlyticsLogger.logDebug2("onCreate");
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();

        // Without arguments the error view is shown and mRecent stays null, so loadData adds
        // nothing.
        if (bundle == null) {
            showAndTrackErrorView(ErrorCode.RECENT_COLLECTION_ERROR, "No arguments provided to " + TAG);
            return;
        }

        // A ClassCastException while reading the parcelable is recorded and leaves mRecent null,
        // which then shows the error view below.
        try {
            mRecent = bundle.getParcelable(BUNDLE_RECENT);
        }  catch (ClassCastException ex) {
            new StringBuilder("onCreate() ClassCastException instance:").append(mInstanceName);
            CrashlyticsLogger.recordException(ex);
        }

        if (mRecent == null) {
            showAndTrackErrorView(ErrorCode.RECENT_COLLECTION_ERROR, "Recent bundle is null or empty");
        }
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");
        // Drops the view references and clears the loaded flag, so the next onResume with a new
        // view runs loadData again.
        mRecentRecyclerView = null;
        mHomeRecentAdapter = null;
        cancelPagination();
        setIsFragmentDataLoaded(false);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();

        // If loading never completed, pending page fetches are cancelled and the next onResume
        // starts over; otherwise the adapter's current items, including fetched pages, are kept in
        // mRecentItems.
        if (!isFragmentDataLoaded()) {
            cancelPagination();
            return;
        }

        if (mHomeRecentAdapter != null) {
            mRecentItems = mHomeRecentAdapter.getItems();
        }
    }

    @Override
    public void onResume(){
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();

        // The first resume, or a resume after the view was recreated, loads; later resumes only
        // rebind the visible rows.
        if (!isFragmentDataLoaded()) {
            loadData();
        } else if (mHomeRecentAdapter != null) {
            mHomeRecentAdapter.notifyVisibleItemsChanged(mRecentRecyclerView);
        }
    }

    /**
     * Releases the paginator and the scroll listener independently, each only if present, and
     * detaches the listener only while the list still exists, so repeated calls do nothing.
     */
    private void cancelPagination() {
        CrashlyticsLogger.logError("doCancelLoad");

        if (mRecentPagination != null) {
            mRecentPagination.cancel();
            mRecentPagination = null;
        }

        if (mRecentScrollListener != null) {
            if (mRecentRecyclerView != null) {
                mRecentRecyclerView.removeOnScrollListener(mRecentScrollListener);
            }
            mRecentScrollListener = null;
        }
    }

    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");

        // Cancelling the old paginator and resetting the page count first keeps pages from an
        // earlier load from being appended or counted by the new one.
        cancelPagination();
        mPageNumber = 0;

        if (mRecent != null) {
            mRecentItems = mRecent.getItems();
        }

        if (mHomeRecentAdapter != null) {
            mHomeRecentAdapter.clearItems();
        }

        if (mRecent != null) {
            // Creating the paginator here also attaches its scroll listener, which needs
            // mRecentRecyclerView and its layout manager to exist.
            getPagination().setNextUrl(mRecent.getEmbedPagination().getNext());
        }

        showItems(mRecentItems);

        // Runs even without a collection, so a missing or empty collection ends in the error view
        // from onFragmentDataLoaded.
        onFragmentDataLoaded();
    }

    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");
        // A missing or zero-length list shows the error view and leaves the loaded flag false, so
        // the next onResume tries again.
        if (mRecentItems != null && mRecentItems.size() != 0) {
            showContentView();
            setIsFragmentDataLoaded(true);
        } else {
            showAndTrackErrorView(ErrorCode.RECENT_COLLECTION_ERROR, "Recent items is null or empty");
        }
    }

    @Override
    public final void onItemClick(CollectionItem collectionItem) {
        // Forwards the click, then records the last clicked video only when the item is a video
        // content model.
        mHomeActivityRecentListener.onCollectionItem(collectionItem);

        if (collectionItem.getItem() instanceof IVideoContentModel) {
            setLastVideoClicked((IVideoContentModel) collectionItem.getItem());
        }
    }

    /**
     * Each button click is forwarded to one VideoListener callback with the video unchanged.
     */
    @Override
    public final void onInfoClick(Video video) {
        mHomeActivityRecentListener.onVideoAdded(video);
    }

    @Override
    public final void onPlayClick(Video video) {
        mHomeActivityRecentListener.onVideoRemoved(video);
    }

    @Override
    public final void onLockClick(Video video) {
        mHomeActivityRecentListener.onVideoDownloaded(video);
    }

    private PaginatedLoader getPagination() {
        // Builds one paginator per load; it and its scroll listener live until cancelPagination
        // clears them.
        if (mRecentPagination == null) {
            mRecentPagination = new RecentPaginator(new BaseCallback() {
                @Override
                public void onSuccess2(Object data) {
                    EditorialCollection page = (EditorialCollection)data;

                    // Pages beyond the limit end the pagination instead of being shown
                    final int pageNumber = ++mPageNumber;
                    // Trace: after loadData the first delivered page makes pageNumber 1, which is
                    // below 2, so it is appended; the second makes it 2 and calls onNoNextUrl
                    // instead.
                    if (pageNumber < TOTAL_PAGES_TO_SHOW) {
                        super.onSuccess2(page);
                        showItems(page.getItems());
                    } else {
                        onNoNextUrl();
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    super.onFailure(ex);
                    // A failure shows the error view only while nothing has loaded; after a
                    // successful load the row already shown is kept.
                    if (!isFragmentDataLoaded()) {
                        showAndTrackErrorView(ErrorCode.RECENT_COLLECTION_ERROR, ex.getMessage());
                    }
                }

                @Override
                public void onNoNextUrl() {
                    super.onNoNextUrl();
                    // The loader is hidden right away on the calling thread, guarded by the null
                    // check in case the view has been destroyed.
                    if (mHomeRecentAdapter != null) {
                        mHomeRecentAdapter.hideLoader();
                    }
                }

                @Override
                public Context getContext() {
                    // Returns null once the activity is destroyed, otherwise the current activity.
                    return isActivityDestroyed() ? null : getActivity();
                }
            });
            mRecentScrollListener = mRecentPagination.scrollListener(mRecentRecyclerView.getLayoutManager());
            mRecentRecyclerView.addOnScrollListener(mRecentScrollListener);
        }

        return mRecentPagination;
    }

    private void showItems(List<CollectionItem> items) {
        // Null or empty lists are ignored, so they never reach the adapter.
        if (mHomeRecentAdapter != null && items != null && items.size() > 0) {
            mHomeRecentAdapter.addItems(items);
        }
    }
}
