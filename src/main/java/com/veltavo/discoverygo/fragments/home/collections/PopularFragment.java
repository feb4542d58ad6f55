/*
 * Shows one editorial collection as a horizontal row of popular shows under an upper-case header,
 * reading the collection from the arguments bundle built by newInstance. onCreate reads the
 * collection, onCreateDelegateView builds the header, adapter and list, and onResume calls
 * loadData, which fills the adapter with the collection's embedded items and seeds a lazily
 * created paginator with the next-page URL. The paginator's scroll listener then fetches further
 * pages into the same adapter until the page limit is reached. loadData, cancelPagination and the
 * paginator callback share mPopularPagination, mPopularScrollListener and mPageNumber, and the
 * base class's loaded flag decides whether onResume reloads or only refreshes visible rows.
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
import com.veltavo.discoverygo.adapters.PopularShowsAdapter;
import com.veltavo.discoverygo.controls.decorations.BottomRightSpaceDecoration;
import com.veltavo.discoverygo.controls.loaders.EditorialCollectionPaginator;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.listeners.video.IHomeActivityPopularListener;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.listeners.content.DataLoadListener;
import com.veltavo.discoverygo.listeners.content.HomePopularAdapterListener;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.List;

public class PopularFragment extends BaseContentFragment implements DataLoadable, HomePopularAdapterListener, DataLoadListener {

    /**
     * Limit on pages fetched by scrolling, counted by mPageNumber; the embedded items from the
     * collection are not counted.
     */
    private static final int TOTAL_PAGES_TO_SHOW = 2;
    /**
     * Arguments key under which newInstance stores the collection and onCreate reads it back.
     */
    public static final String BUNDLE_POPULAR = "popular";

    private String TAG = CrashlyticsLogger.getTag(getClass());

    private EditorialCollection mPopular;
    private List<CollectionItem> mPopularItems;
    /**
     * Host activity, set by the cast in onAttach and cleared in onDetach, so item clicks are only
     * forwarded while the fragment is attached.
     */
    private IHomeActivityPopularListener mHomeActivityPopularListener;
    private PopularShowsAdapter mHomePopularAdapter;
    private TextView mHeaderTextView;
    private RecyclerView mPopularRecyclerView;
    /**
     * Pages delivered since the last loadData, which resets it to 0; the paginator callback
     * pre-increments it before comparing with the limit.
     */
    private int mPageNumber = 0;
    private PaginatedLoader mPopularPagination;
    private RecyclerView.OnScrollListener mPopularScrollListener;

    /**
     * The collection goes into the arguments bundle rather than a field, so onCreate can read it
     * back even when the system recreates the fragment from its arguments.
     */
    public static PopularFragment newInstance(EditorialCollection popular) {

        PopularFragment pAdapter = new PopularFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_POPULAR, popular);
        pAdapter.setArguments(bundle);

        return pAdapter;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a descriptive ClassCastException if the host activity does not implement
        // the listener.
        try {
            mHomeActivityPopularListener = (IHomeActivityPopularListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IHomeActivityPopularListener");
        }
    }

    @Override
    public void onDetach() {
        mHomeActivityPopularListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home_tab_featuredpage_popular, container, false);
        mHeaderTextView = (TextView) view.findViewById(R.id.txt_popular_header);
        // Header is the collection name in upper case, or empty when onCreate found no collection.
        mHeaderTextView.setText(mPopular != null ? mPopular.getName().toUpperCase() : "");

        mPopularRecyclerView = (RecyclerView) view.findViewById(R.id.rv_popular);

        // The adapter is created only when the layout contains the list; showItems, onPause and
        // onResume check mHomePopularAdapter for null.
        if (mPopularRecyclerView != null) {
            final int spacePixels = getActivity().getResources().getDimensionPixelSize(R.dimen.shows_az_divider_space);
            mHomePopularAdapter = new PopularShowsAdapter(getDeviceForm(getActivity()), this);
            mPopularRecyclerView.setAdapter(mHomePopularAdapter);
            RecyclerView.ItemAnimator itemAnimator = mPopularRecyclerView.getItemAnimator();
            // Change animations are turned off so in-place updates such as
            // notifyVisibleItemsChanged redraw rows without a cross-fade.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }

            mPopularRecyclerView.addItemDecoration(new BottomRightSpaceDecoration(0, spacePixels));
            mPopularRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            mPopularRecyclerView.setAdapter(mHomePopularAdapter);
        }

        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle bundle = getArguments();

        // Missing arguments or a missing collection show the error view and leave mPopular null,
        // so loadData adds nothing and marks nothing as loaded.
        if (bundle == null) {
            showAndTrackErrorView(ErrorCode.POPULAR_COLLECTION_ERROR, "No arguments provided to " + TAG);
            return;
        }

        mPopular = bundle.getParcelable(BUNDLE_POPULAR);

        if (mPopular == null) {
            showAndTrackErrorView(ErrorCode.POPULAR_COLLECTION_ERROR, "Popular bundle is null");
        }
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");
        // Drops the view references and clears the loaded flag, so the next onResume with a new
        // view runs loadData again from the arguments.
        mPopularRecyclerView = null;
        mHomePopularAdapter = null;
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
        // mPopularItems.
        if (!isFragmentDataLoaded()) {
            cancelPagination();
            return;
        }

        if (mHomePopularAdapter != null) {
            mPopularItems = mHomePopularAdapter.getItems();
        } else {
            CrashlyticsLogger.logError("Adapter not set for Popular fragment");
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();

        // The first resume, or a resume after the view was recreated, loads; later resumes only
        // rebind the visible rows.
        if (!isFragmentDataLoaded()) {
            loadData();
        } else if (mHomePopularAdapter != null) {
            mHomePopularAdapter.notifyVisibleItemsChanged(mPopularRecyclerView);
        }
    }

    @Override
    public final void loadData() {
        // Cancelling the old paginator and resetting the page count before getPagination builds a
        // new one keeps pages from an earlier load from being appended or counted.
        cancelPagination();
        mPageNumber = 0;

        if (mHomePopularAdapter != null) {
            mHomePopularAdapter.clearItems();
        }

        if (mPopular != null) {
            mPopularItems = mPopular.getItems();
            // Creating the paginator here also attaches its scroll listener, which needs
            // mPopularRecyclerView and its layout manager to exist.
            getPagination().setNextUrl(mPopular.getEmbedPagination().getNext());
            showItems(mPopularItems);
            // Called directly, so success or the error view depends only on the embedded items,
            // not on pages fetched later.
            onFragmentDataLoaded();
        }
    }

    /**
     * Returns early when no paginator exists, so repeated calls do nothing; otherwise it cancels
     * the paginator, detaches its scroll listener if the list still exists, and clears both so the
     * next getPagination builds new ones.
     */
    private void cancelPagination() {

        if (mPopularPagination == null){
            return;
        }

        mPopularPagination.cancel();
        mPopularPagination = null;

        if (mPopularRecyclerView != null && mPopularScrollListener != null) {
            mPopularRecyclerView.removeOnScrollListener(mPopularScrollListener);
        }
        mPopularScrollListener = null;
    }

    @Override
    public void onFragmentDataLoaded() {
        // A missing or zero-length list shows the error view and leaves the loaded flag false, so
        // the next onResume tries again.
        if (mPopularItems != null && mPopularItems.size() != 0) {
            showContentView();
            setIsFragmentDataLoaded(true);
        } else {
            showAndTrackErrorView(ErrorCode.POPULAR_COLLECTION_ERROR, "Recent items is null or empty");
        }
    }

    @Override
    public final void onPopularClick(final CollectionItem collectionItem) {
        mHomeActivityPopularListener.onItemClick(collectionItem);
    }

    /*
     * Private Methods
     */

    private PaginatedLoader getPagination() {

        // Builds one paginator per load; it and its scroll listener live until cancelPagination
        // clears them.
        if (mPopularPagination == null) {
            mPopularPagination = new EditorialCollectionPaginator(new BaseCallback() {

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
                    // A failure replaces the content with the error view only while nothing has
                    // loaded; after a successful load the row already shown is kept.
                    if (!isFragmentDataLoaded()) {
                        showAndTrackErrorView(ErrorCode.FEATURED_COLLECTION_ERROR, ex.getMessage());
                    }
                }

                @Override
                public void onNoNextUrl() {
                    super.onNoNextUrl();
                    if (mHomePopularAdapter != null) {
                        // Hiding the loader is posted to the list's message queue so it runs after
                        // the current pass; hidePopularLoader checks the adapter again because the
                        // view may be destroyed in between.
                        mPopularRecyclerView.post(this::hidePopularLoader);
                    }
                }

                private void hidePopularLoader() {
                    if (mHomePopularAdapter != null) {
                        mHomePopularAdapter.hideLoader();
                    }
                }

                @Override
                public Context getContext() {
                    // Returns null once the activity is destroyed, otherwise the current activity.
                    return isActivityDestroyed() ? null : getActivity();
                }
            });
            mPopularScrollListener = mPopularPagination.scrollListener(mPopularRecyclerView.getLayoutManager());
            mPopularRecyclerView.addOnScrollListener(mPopularScrollListener);
        }

        return mPopularPagination;
    }

    private void showItems(List<CollectionItem> items) {
        // Null or empty lists are ignored, so they never reach the adapter.
        if (mHomePopularAdapter != null && items != null && items.size() > 0) {
            mHomePopularAdapter.addItems(items);
        }
    }
}
