/*
 * Shows a vertical, paginated list of shows loaded from the href passed in the arguments, and
 * hands a tapped show to the hosting activity. loadData cancels any running load, clears the list
 * and starts a MoreshowsPaginator that getPagination builds lazily and hooks to the RecyclerView's
 * scrolling so later pages load as the user scrolls. Each page is appended to the adapter, and the
 * first page decides between the content view and the error view. Once loaded, items survive pause
 * and view destruction in mMoreshowsItems and are re-added when the view is rebuilt; an unfinished
 * load is cancelled and restarted on resume.
 */
package com.veltavo.discoverygo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.MoreShowsAdapter;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.controls.decorations.BottomRightSpaceDecoration;
import com.veltavo.discoverygo.controls.loaders.MoreshowsPaginator;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.listeners.ShowListener;
import com.veltavo.discoverygo.listeners.content.ErrorViewHost;
import com.veltavo.discoverygo.models.api.Moreshows;
import com.veltavo.discoverygo.models.api.MoreshowsItem;
import com.veltavo.discoverygo.models.api.Show;

import java.util.ArrayList;
import java.util.List;

public class MoreShowsFragment extends BaseContentFragment implements DataLoadable, ErrorViewHost {
    private String TAG = CrashlyticsLogger.getTag(getClass());
    /**
     * Null while no load is running; getPagination creates it and cancelLoad clears it.
     */
    private PaginatedLoader mMoreshowsPagination;
    private RecyclerView.OnScrollListener mMoreshowsScrollListener;
    private String mMoreshowsHref;
    private RecyclerView mMoreshowsRecyclerView;
    private MoreShowsAdapter mMoreshowsAdapter;
    /**
     * Holds the items across view recreation; it is replaced by a fresh list in loadData and by
     * the first page in onSuccess2.
     */
    private List<MoreshowsItem> mMoreshowsItems;
    private ShowListener mMoreShowsActivityListener;

    /**
     * The href is stored under the "show" key that onCreate reads back.
     */
    public static MoreShowsFragment newInstance(String showshref) {
        MoreShowsFragment show = new MoreShowsFragment();

        Bundle args = new Bundle();
        args.putString("show", showshref);
        show.setArguments(args);

        return show;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement ShowListener, because onShowSelected forwards every tap to
            // it; any other host fails here with a clearer message.
            mMoreShowsActivityListener = (ShowListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IMoreShowsActivityListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        // A missing bundle or an empty href only shows the error view; the href field keeps
        // whatever was read.
        if (args == null) {
            showAndTrackErrorView(ErrorCode.MORE_SHOWS_ERROR, "No arguments provided to " + TAG);
        } else {
            mMoreshowsHref = args.getString("show");
            if (mMoreshowsHref == null || mMoreshowsHref.isEmpty()) {
                showAndTrackErrorView(ErrorCode.MORE_SHOWS_ERROR, "Moreshows Href bundle is null or empty");
            }
        }
    }

    @Override
    protected View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View relatedsLayout = inflater.inflate(R.layout.fragment_more_shows, container, false);

        int dividerSpace = getActivity().getResources().getDimensionPixelSize(R.dimen.row_more_shows_divider_space);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mMoreshowsRecyclerView = (RecyclerView) relatedsLayout.findViewById(R.id.rv_shows);
        RecyclerView.ItemAnimator itemAnimator = mMoreshowsRecyclerView.getItemAnimator();
        // Turning off change animations makes changed rows redraw in place instead of
        // cross-fading.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mMoreshowsRecyclerView.setLayoutManager(layoutManager);
        mMoreshowsRecyclerView.addItemDecoration(new BottomRightSpaceDecoration(dividerSpace, 0));
        mMoreshowsAdapter = new MoreShowsAdapter(getDeviceForm(getActivity()), this);
        mMoreshowsRecyclerView.setAdapter(mMoreshowsAdapter);

        // Re-adds items kept from before the view was destroyed, since the new adapter starts
        // empty.
        if (mMoreshowsItems != null) {
            addItems(mMoreshowsItems);
        }

        return relatedsLayout;
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();

        // A load that has not delivered its first page is abandoned here and restarted by
        // onResume; once loaded, the adapter's items, including later pages, are copied back so
        // the list can be rebuilt.
        if (!isFragmentDataLoaded()) {
            cancelLoad();
        } else if (mMoreshowsAdapter != null) {
            mMoreshowsItems = mMoreshowsAdapter.getItems();
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();

        if (!isFragmentDataLoaded()) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        mMoreshowsRecyclerView = null;
        mMoreshowsAdapter = null;
        // Items are kept only once the first page has arrived, so a rebuilt view never shows a
        // half-started load.
        if (!isFragmentDataLoaded()) {
            mMoreshowsItems = null;
        }

        // The RecyclerView field is already null here, so cancelLoad skips removing the listener
        // from the view and only drops its references.
        cancelLoad();

        super.onDestroyView();
    }

    /**
     * Can be called repeatedly; it leaves both the scroll listener and the loader null.
     */
    private void cancelLoad() {
        CrashlyticsLogger.logError("doCancelLoad");
        if (mMoreshowsScrollListener != null) {
            if (mMoreshowsRecyclerView != null) {
                mMoreshowsRecyclerView.removeOnScrollListener(mMoreshowsScrollListener);
            }
            mMoreshowsScrollListener = null;
        }
        if (mMoreshowsPagination != null) {
            mMoreshowsPagination.cancel();
            mMoreshowsPagination = null;
        }
    }

    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");
        
        // Cancelling first makes getPagination build a new loader that starts from the first page.
        cancelLoad();
        
        showLoaderView();
        setIsFragmentDataLoaded(false);
        mMoreshowsItems = new ArrayList<>();
        if (mMoreshowsAdapter != null) {
            mMoreshowsAdapter.clearItems();
        }

        getPagination().begin();
    }

    @Override
    protected void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");
        // On an empty first page the loaded flag stays false, so the next onResume calls loadData
        // again.
        if (mMoreshowsItems == null || mMoreshowsItems.size() == 0)  {
            showAndTrackErrorView(ErrorCode.MORE_SHOWS_ERROR, "Moreshows items is null or empty");
        } else {
            showContentView();
            setIsFragmentDataLoaded(true);
        }
    }

    @Override
    public final void onShowSelected(Show show) {
        mMoreShowsActivityListener.onShow(show);
    }

    private PaginatedLoader getPagination() {
        if (mMoreshowsPagination == null) {
            // Build loader
            mMoreshowsPagination = new MoreshowsPaginator(mMoreshowsHref, new BaseCallback() {
                @Override
                public final void onSuccess2(Object o) {
                    Moreshows moreshows = (Moreshows) o;
                    super.onSuccess2(moreshows);

                    // Every page is appended to the adapter, but only the first is stored and ends
                    // the initial load. With a first page of 10 and a second of 10, the adapter
                    // holds 20 while mMoreshowsItems holds the first 10 until onPause copies the
                    // adapter.
                    addItems(moreshows.getItems());

                    if (!isFragmentDataLoaded()) {
                        mMoreshowsItems = moreshows.getItems();
                        onFragmentDataLoaded();
                    }
                }

                @Override
                public final void onFailure(Exception e) {
                    super.onFailure(e);
                    // A failure after the first page leaves the shown list as it is; only the
                    // initial load shows the error view or the session handling.
                    if (!isFragmentDataLoaded()) {
                        if (e instanceof SessionInvalidatedException) {
                            onSessionInvalidated();
                        } else {
                            showAndTrackErrorView(ErrorCode.MORE_SHOWS_ERROR, e.getMessage());
                        }
                    }
                }

                @Override
                public final void onNoNextUrl() {
                    super.onNoNextUrl();
                    // The view may already be destroyed when the loader reports that there are no
                    // more pages.
                    if (mMoreshowsAdapter != null) {
                        mMoreshowsAdapter.hideLoader();
                    }
                }

                @Override
                public final Context getContext() {
                    // A null context is returned once the activity is destroyed.
                    return isActivityDestroyed() ? null : getActivity();
                }
            });

            // Needs mMoreshowsRecyclerView and its layout manager, so it may only run while the
            // view exists.
            mMoreshowsScrollListener = mMoreshowsPagination.scrollListener(mMoreshowsRecyclerView.getLayoutManager());
            mMoreshowsRecyclerView.addOnScrollListener(mMoreshowsScrollListener);
        }
        return mMoreshowsPagination;
    }

    private void addItems(List<MoreshowsItem> items) {
        // Null or empty pages are skipped; the adapter must exist when items are non-empty.
        if (items != null && items.size() > 0) {
            mMoreshowsAdapter.addItems(items);
        }
    }

}
