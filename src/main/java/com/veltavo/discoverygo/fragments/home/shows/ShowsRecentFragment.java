/*
 * Loads shows ordered by air date into a vertical RecyclerView, fetching more pages as the user
 * scrolls. getPagination builds a ShowsByAirdateLoader and attaches the loader's own scroll
 * listener to the list. Every delivered page is appended to the adapter, while only the first one
 * completes the loading state through onFragmentDataLoaded. onResume, loadData, onPause and
 * onDestroyView follow the same rules as the A-Z list: unfinished loads are cancelled and a
 * destroyed view clears the flag. doCancelLoad also detaches the loader's scroll listener.
 */
package com.veltavo.discoverygo.fragments.home.shows;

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
import com.veltavo.discoverygo.adapters.HomeAllShowsAdapter;
import com.veltavo.discoverygo.controls.decorations.BottomRightSpaceDecoration;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.controls.loaders.ShowsByAirdateLoader;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.listeners.video.ShowActionListener;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.listeners.content.DataLoadListener;
import com.veltavo.discoverygo.listeners.content.ShowTapListener;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows Recent Fragment shows recently aired shows content and displays as vertical list.
 */
public class ShowsRecentFragment extends BaseContentFragment implements DataLoadable, ShowTapListener, DataLoadListener {
    /******************
     * STATIC METHODS
     ******************/

    public static ShowsRecentFragment newInstance() {
        return new ShowsRecentFragment();
    }

    /*************
     * VARIABLES *
     *************/

    private ShowActionListener  mHomeActivityShowsListener;

    /* Class TAG */
    private String              TAG = CrashlyticsLogger.getTag(getClass());

    /* View components */
    private RecyclerView        mShowsRecyclerView;

    // Adapters / Loaders / Factories / Data
    private HomeAllShowsAdapter mHomeAllShowsAdapter;
    /**
     * Holds the first delivered page; after a finished load, onPause replaces it with the
     * adapter's full list.
     */
    private List<Show>          mShows;
    private PaginatedLoader     mShowsPagination;
    /**
     * Scroll listener created by the loader and kept so that doCancelLoad can detach it from the
     * list.
     */
    private RecyclerView.OnScrollListener mShowsScrollListener;

    /**
     * Returns the shows loader, creating it and hooking it to the list scrolling if needed
     */
    private PaginatedLoader getPagination() {

        // A new loader also means a new scroll listener, because doCancelLoad removes the old one
        // together with the loader.
        if (mShowsPagination == null) {
            mShowsPagination = new ShowsByAirdateLoader(new BaseCallback<Show>() {
                @Override
                public final void onSuccessList(List<Show> showsList) {
                    super.onSuccessList(showsList);

                    // Pages are appended whatever the flag says, so pages fetched while scrolling
                    // extend the list. For example, a first page of 20 and a second of 20 give 40
                    // rows.
                    if(mHomeAllShowsAdapter != null && showsList != null && showsList.size() > 0) {
                        mHomeAllShowsAdapter.addShows(showsList);
                    }

                    // Update show list
                    if (!isFragmentDataLoaded()) {
                        // Only the first delivered page decides whether the load succeeded.
                        mShows = showsList;
                        //--------------------------------------------------
                        // Update the UI with the retrieved list of all shows
                        //--------------------------------------------------
                        onFragmentDataLoaded();
                    }
                }

                @Override
                public final void onFailure(Exception e) {
                    super.onFailure(e);

                    // Failures after the first page, such as on a scroll-triggered page, leave the
                    // shown list in place.
                    if (!isFragmentDataLoaded()) {
                        if (e instanceof SessionInvalidatedException) {
                            onSessionInvalidated();
                        } else {
                            showAndTrackErrorView(ErrorCode.SHOWS_ERROR, e.getMessage());
                        }
                    }
                }

                @Override
                public final void onNoNextUrl() {
                    super.onNoNextUrl();
                    if (mHomeAllShowsAdapter != null) {
                        // Defers onAllShowsLoaded to the list view's message queue, so it runs on
                        // the UI thread.
                        mShowsRecyclerView.post(this::refreshAdapter);
                    }
                }

                private void refreshAdapter() {
                    // Checked again because the view can be destroyed between posting and running.
                    if (mHomeAllShowsAdapter != null) {
                        mHomeAllShowsAdapter.onAllShowsLoaded();
                    }
                }

                @Override
                public final Context getContext() {
                    // Once the activity is destroyed the loader receives null instead of a dead
                    // activity.
                    return isActivityDestroyed() ? null : getActivity();
                }
            });
            // The listener reads the list's layout manager, so getPagination needs the view to
            // exist. loadData runs from onResume, which comes after onCreateDelegateView.
            mShowsScrollListener = mShowsPagination.scrollListener(mShowsRecyclerView.getLayoutManager());
            mShowsRecyclerView.addOnScrollListener(mShowsScrollListener);
        }
        return mShowsPagination;
    }

    /*******************
     * Lifecycle
     ******************/

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ShowActionListener fails at attach time.
            mHomeActivityShowsListener = (ShowActionListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IHomeActivityShowsListener");
        }
    }

    @Override
    public void onDetach() {
        CrashlyticsLogger.logDebug2("onDetach");
        // Dropped so that no detached activity stays referenced.
        mHomeActivityShowsListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_shows_az, container, false);
        // This pixel size sets the spacing decoration added below.
        int shows_az_space = getActivity().getResources().getDimensionPixelSize(R.dimen.shows_az_divider_space);

        // Set up recyclerview and layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Save recyclerview reference
        mShowsRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_shows);
        RecyclerView.ItemAnimator itemAnimator = mShowsRecyclerView.getItemAnimator();
        // Turning off change animations stops rows from cross-fading when the adapter reports
        // changes.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mShowsRecyclerView.setLayoutManager(layoutManager);
        mShowsRecyclerView.addItemDecoration(new BottomRightSpaceDecoration(shows_az_space, 0));

        // Initialize adapter
        mHomeAllShowsAdapter = new HomeAllShowsAdapter(getDeviceForm(getActivity()), this, layoutManager);
        mShowsRecyclerView.setAdapter(mHomeAllShowsAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");

        //--------------------------------
        // Clear references before super call
        //--------------------------------
        mShowsRecyclerView = null;
        // The list is nulled before doCancelLoad runs, so during view destruction the scroll
        // listener is not removed, only dropped along with the view.
        mHomeAllShowsAdapter = null;

        //------------------------------
        // Cancel any pending data loads
        //------------------------------
        doCancelLoad();
        // The list is reloaded when a new view is created and the fragment resumes.
        setIsFragmentDataLoaded(false);

        super.onDestroyView();
    }

    /************
     * Load Lifecycle
     ************/

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();
        // An unfinished load is cancelled so that the next onResume restarts it. A finished one
        // snapshots every appended page from the adapter.
        if (!isFragmentDataLoaded()) {
            // Cancel the pending load
            doCancelLoad();
        } else if (mHomeAllShowsAdapter != null) {
            // Save the current list of loaded shows
            mShows = mHomeAllShowsAdapter.getShows();
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();

        // The flag is false on the first resume, after a cancelled or failed load, and after the
        // view is recreated.
        if (!isFragmentDataLoaded()) {
            loadData();
        }
    }

    /*******************
     * Data Requests
     ******************/

    /**
     * Cancels the load of this fragment's data
     */
    private void doCancelLoad() {
        CrashlyticsLogger.logError("doCancelLoad");

        //-----------------------------------------
        // Cancel the show loader, if it exists
        //-----------------------------------------
        if (mShowsPagination != null) {
            mShowsPagination.cancel();
            // Detaching stops a cancelled loader's listener from requesting more pages as the list
            // scrolls.
            if (mShowsRecyclerView != null && mShowsScrollListener != null) {
                mShowsRecyclerView.removeOnScrollListener(mShowsScrollListener);
            }
            mShowsScrollListener = null;
            // Nulling both makes the next getPagination build a new loader and a new listener.
            mShowsPagination = null;
        }
    }

    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");

        //-----------------------------------------
        // Clear our references to all the requests
        //-----------------------------------------
        doCancelLoad();
        // The loader view is shown before the adapter is cleared and the first page is requested.
        showLoaderView();

        //--------------------------
        // Request the list of shows
        //--------------------------
        setIsFragmentDataLoaded(false);
        // Reset so that a list left from an earlier load cannot pass the check in
        // onFragmentDataLoaded.
        mShows = new ArrayList<>();
        if(mHomeAllShowsAdapter != null) {
            mHomeAllShowsAdapter.clearShows();
        }
        // Starts a new loader, which also attaches a new scroll listener to the list.
        getPagination().begin();
    }

    /**************************
     * ShowTapListener
     *************************/

    @Override
    public final void onShowTapped(Show show) {
        // The listener is set in onAttach and is null after onDetach.
        mHomeActivityShowsListener.onShowSelected(show);
    }

    /**************************
     * Utility Methods
     *************************/

    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");

        //----------------------------
        // Check to see if load failed
        //----------------------------
        if(mShows == null || mShows.size() == 0) {
            // The flag stays false, so the next onResume retries the load.
            showAndTrackErrorView(ErrorCode.SHOWS_ERROR, "Shows is null or empty");
            return;
        }

        showContentView();
        // From here on, new pages are still appended, but failures and the empty check are
        // skipped.
        setIsFragmentDataLoaded(true);
    }
}
