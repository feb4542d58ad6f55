/*
 * Loads the complete show list by name and shows it in a vertical RecyclerView, keeping an
 * alphabet IndexableScrollbar in step with the show at the top. onResume calls loadData while the
 * data-loaded flag is false. loadData cancels any earlier loader, clears the adapter and starts a
 * fresh loader from getPagination. The loader's callback fills mShows and the adapter, then
 * onFragmentDataLoaded either shows an error for an empty result or shows the content and sets the
 * flag. onPause and onDestroyView cancel unfinished loads, and onDestroyView also clears the flag
 * so that a recreated view loads again.
 */
package com.veltavo.discoverygo.fragments.home.shows;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.HomeAllShowsAdapter;
import com.veltavo.discoverygo.controls.indexablelayout.IndexableScrollbar;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.controls.loaders.ShowsByNameLoader;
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
import java.util.Timer;

/**
 * Fragment to show All Shows fragment.
 */
public class ShowsAzFragment extends BaseContentFragment implements DataLoadable, ShowTapListener, DataLoadListener {
    /******************
     * STATIC METHODS
     ******************/

    public static ShowsAzFragment newInstance() {
        return new ShowsAzFragment();
    }

    /*************
     * VARIABLES *
     *************/

    private ShowActionListener  mHomeActivityShowsListener;

    /* Class TAG */
    private String              TAG = CrashlyticsLogger.getTag(getClass());

    /* View components */
    private IndexableScrollbar  mIndexableScrollbar;
    private RecyclerView        mShowsRecyclerView;

    // Adapters / Loaders / Factories / Data
    private HomeAllShowsAdapter mHomeAllShowsAdapter;
    /**
     * First list delivered by the loader; after a finished load, onPause replaces it with the
     * adapter's list. onFragmentDataLoaded checks it to choose between the error view and the
     * content.
     */
    private List<Show>          mShows;
    /**
     * Active loader, or null when none is running; getPagination creates it and doCancelLoad
     * releases it.
     */
    private PaginatedLoader     mShowsPagination;

    /*****************
     * CALLBACKS
     ****************/

    /**
     * Returns the shows loader, creating it if needed
     */
    private PaginatedLoader getPagination() {

        // Built lazily, so each loadData after doCancelLoad gets a new loader with a new callback
        // bound to the current fields.
        if (mShowsPagination == null) {
            mShowsPagination = new ShowsByNameLoader(new BaseCallback<Show>() {
                @Override
                public final void onSuccessList(List<Show> showsList) {
                    super.onSuccessList(showsList);

                    // Update show list
                    if (!isFragmentDataLoaded()) {
                        // Assigned even when null or empty, so that onFragmentDataLoaded reports
                        // that case as an error.
                        mShows = showsList;
                        // The adapter is null once onDestroyView has run, and empty lists add
                        // nothing.
                        if(mHomeAllShowsAdapter != null && showsList != null && showsList.size() > 0) {
                            mHomeAllShowsAdapter.addShows(showsList);
                        }
                        //--------------------------------------------------
                        // Update the UI with the retrieved list of all shows
                        //--------------------------------------------------
                        onFragmentDataLoaded();
                    }
                }

                @Override
                public final void onFailure(Exception e) {
                    super.onFailure(e);

                    // Failures after a successful load are ignored and the shown list stays. An
                    // invalidated session goes to onSessionInvalidated instead of the generic
                    // shows error.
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
                    if(mHomeAllShowsAdapter != null) {
                        // Posting defers onAllShowsLoaded to the list view's message queue, so it
                        // runs on the UI thread.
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
        }

        return mShowsPagination;
    }

    /*******************
     * LIFECYCLE
     ******************/

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ShowActionListener fails here at attach time, not
            // later on the first tap.
            mHomeActivityShowsListener = (ShowActionListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IHomeActivityShowsListener");
        }
    }

    @Override
    public void onDetach() {
        CrashlyticsLogger.logDebug2("onDetach");
        // Dropped so that the fragment keeps no reference to a detached activity.
        mHomeActivityShowsListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_shows_az, container, false);
        getActivity().getResources().getDimensionPixelSize(R.dimen.shows_az_divider_space);

        // Set up recyclerview and layout manager
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Save recyclerview reference
        mShowsRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_shows);
        RecyclerView.ItemAnimator itemAnimator = mShowsRecyclerView.getItemAnimator();
        // Turning off change animations stops rows from cross-fading when the adapter reports item
        // changes.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        mShowsRecyclerView.setLayoutManager(layoutManager);

        // Initialize adapter
        mHomeAllShowsAdapter = new HomeAllShowsAdapter(getDeviceForm(getActivity()), this, layoutManager);
        mShowsRecyclerView.setAdapter(mHomeAllShowsAdapter);
        mShowsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrolled(RecyclerView rv, int dx, int dy) {
                // Both fields are null before the scrollbar is assigned below and after
                // onDestroyView, so scroll events in those windows do nothing.
                if (mIndexableScrollbar != null && mHomeAllShowsAdapter != null) {
                    IndexableScrollbar scrollbar = mIndexableScrollbar;
                    HomeAllShowsAdapter adapter = mHomeAllShowsAdapter;

                    // Find the show at the top of the list
                    int firstVisiblePosition = ((LinearLayoutManager) rv.getLayoutManager())
                            .findFirstCompletelyVisibleItemPosition();
                    // The row position times the span count gives the show index. A position of
                    // -1, when no row is fully visible, is treated as row 0. For example, with a
                    // span count of 2, row 3 maps to show 6.
                    Show show = adapter.getShow((firstVisiblePosition < 0 ? 0 : firstVisiblePosition)
                            * adapter.getSpanCount());

                    // Resolve the section letter of that show, defaulting to 'A'
                    char sectionLetter = 'A';
                    if (show != null) {
                        char firstLetter = show.getName().toUpperCase().charAt(0);
                        // Sections are built lazily on the first scroll that finds them empty.
                        if (adapter.getSections().size() == 0) {
                            adapter.buildSections();
                        }
                        boolean found = false;
                        // Linear search for the section whose letter equals the upper-cased first
                        // letter, so "the Wild" matches 'T'.
                        for (Pair<Character, Integer> section : adapter.getSections()) {
                            if (section.first.charValue() == firstLetter) {
                                sectionLetter = section.first;
                                found = true;
                                break;
                            }
                        }
                        // A first letter with no section, such as a digit, falls back to the first
                        // section's letter.
                        if (!found && adapter.getSections().size() > 0) {
                            sectionLetter = adapter.getSections().get(0).first;
                        }
                    }

                    // Highlight the matching letter on the scrollbar
                    if (scrollbar.mAlphabetCache != null && scrollbar.mAlphabetCache.size() != 0) {
                        if (sectionLetter == '\0') {
                            scrollbar.scrollToEntry(new Pair<Character, Integer>(
                                    scrollbar.mAlphabetCache.get(0).characterMap.first, 0));
                            return;
                        }
                        // index counts the cache entries passed before the match. For example, for
                        // 'C' in a cache A, B, C, the entry is sent with index 2.
                        int index = 0;
                        for (IndexableScrollbar.IndexEntry item : scrollbar.mAlphabetCache) {
                            if (item.characterMap.first.charValue() == sectionLetter) {
                                scrollbar.scrollToEntry(new Pair<Character, Integer>(
                                        item.characterMap.first, index));
                                continue;
                            }
                            index++;
                        }
                    }
                }
            }
        });

        // Set up indexablescrollbar
        mIndexableScrollbar = (IndexableScrollbar) rootView.findViewById(R.id.shows_indexable_scrollbar);
        // mFadeTimer must be set before restartFadeTimer. The bar waits 1500 ms and then fades over
        // 250 ms.
        mIndexableScrollbar.mFullAlphabetMode = true;
        // Color resource id used for letters that have no shows.
        mIndexableScrollbar.mMissingTextColor = R.color.shows_az_text_missing;
        mIndexableScrollbar.mFadeTimeout = 1500L;
        mIndexableScrollbar.mFadeDuration = 250L;
        // The timer is created here because restartFadeTimer on the next line uses it.
        mIndexableScrollbar.mFadeTimer = new Timer();
        mIndexableScrollbar.restartFadeTimer();
        mIndexableScrollbar.useDefaultDimensions();
        mIndexableScrollbar.useDefaultCharacterLayout();
        mIndexableScrollbar.useDefaultTextColors();
        // The adapter supplies the sections that the scrollbar displays and jumps to.
        mIndexableScrollbar.setAdapterInterface(mHomeAllShowsAdapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");

        //--------------------------------
        // Clear references before super call
        //--------------------------------
        mIndexableScrollbar = null;
        mShowsRecyclerView = null;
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
     * Fragment Lifecycle
     ************/

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();
        // An unfinished load is cancelled so that the next onResume restarts it. A finished load
        // snapshots the adapter's full list into mShows.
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
            // Nulling after cancel makes the next getPagination build a new loader rather than
            // reuse a cancelled one.
            mShowsPagination.cancel();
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
        // The loader view is shown before the adapter is cleared and the request starts.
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
        // getPagination is always new at this point because doCancelLoad above nulled the field.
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


        //------------------------------
        // Update indexable scrollbar items here
        //------------------------------
        if(mIndexableScrollbar != null) {
            // Redraws the scrollbar so that it reflects the newly loaded shows.
            mIndexableScrollbar.invalidate();
        }

        showContentView();
        // The flag is set last; from here on, the loader callbacks ignore later lists and
        // failures.
        setIsFragmentDataLoaded(true);
    }
}
