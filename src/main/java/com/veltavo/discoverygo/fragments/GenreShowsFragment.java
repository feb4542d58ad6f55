/*
 * Shows a vertically scrolling list of the shows in one genre, loaded in two stages. loadData
 * fetches the Genre from the href given in the arguments; on success it reports the genre to the
 * host activity and starts a ShowsLoader on the genre's shows link, whose scroll listener asks for
 * further pages as the list scrolls. Each page comes back through PaginationCallback, which
 * appends it to the adapter and, for the first page, stores it and calls onFragmentDataLoaded. The
 * base class's loaded flag decides whether onResume reloads and whether onPause cancels or keeps
 * the list.
 */
package com.veltavo.discoverygo.fragments;

import android.app.Activity;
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
import com.veltavo.discoverygo.controls.loaders.ShowsLoader;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.listeners.GenreShowsActivityListener;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.listeners.content.ShowTapListener;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.api.GenreFetcher;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contains genre shows content.
 */
public class GenreShowsFragment extends BaseContentFragment implements DataLoadable, ShowTapListener {

    /**
     * Package-private together with mShows so PaginationCallback can reach them directly; set to
     * null when the view is destroyed.
     */
    HomeAllShowsAdapter mHomeAllShowsAdapter;
    /**
     * Holds the first page, or the adapter's whole list saved on pause, and is replayed into a new
     * adapter when the view is rebuilt.
     */
    List<Show> mShows;
    private RecyclerView mShowsRecyclerView;

    /**
     * Built only after the genre arrives and cleared by cancelLoad, so null means no page loading
     * is active.
     */
    private PaginatedLoader mShowsPagination;
    /**
     * Kept so cancelLoad can remove the exact listener instance that was added.
     */
    private RecyclerView.OnScrollListener mShowsScrollListener;
    private GenreFetcher mGenreTask;

    private Genre mGenre;
    private String mGenreHref;

    private GenreShowsActivityListener mGenreActivityListener;
    private String TAG = CrashlyticsLogger.getTag(getClass());


    // -- CREATE

    public static GenreShowsFragment newInstance(String genreHref) {
        GenreShowsFragment fragment = new GenreShowsFragment();
        Bundle args = new Bundle();
        // This key must match the one read back in onCreate.
        args.putString("genre_href", genreHref);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Fails at attach time if the host cannot receive the genre-loaded and show-selected
            // callbacks used later.
            mGenreActivityListener = (GenreShowsActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IGenreShowsActivityListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        // mGenreHref then stays null, so onResume never starts a load and only the error view is
        // shown.
        if (bundle == null) {
            showAndTrackErrorView(ErrorCode.GENRES_ERROR,"No arguments provided to " + TAG);
            return;
        }

        mGenreHref = bundle.getString("genre_href");

        // The error is reported but creation continues; the same null or empty check in onResume
        // keeps loadData from running.
        if (mGenreHref == null || mGenreHref.isEmpty()) {
            showAndTrackErrorView(ErrorCode.GENRES_ERROR,"Genre Href bundle is null or empty");
        }

    }


    // -- LAYOUT

    @Override
    protected View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                        @Nullable Bundle savedInstanceState) {
        View recentShowsView = inflater.inflate(R.layout.fragment_home_shows_recent, container, false);
        int shows_divider_space = getActivity().getResources().getDimensionPixelSize(R.dimen.shows_az_divider_space);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mShowsRecyclerView = (RecyclerView)recentShowsView.findViewById(R.id.rv_shows);

        RecyclerView.ItemAnimator itemAnimator = mShowsRecyclerView.getItemAnimator();
        // Disabling change animations makes item updates redraw in place without the default
        // cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mShowsRecyclerView.setLayoutManager(linearLayoutManager);
        mShowsRecyclerView.addItemDecoration(new BottomRightSpaceDecoration(shows_divider_space, 0));

        // This fragment is passed as the ShowTapListener, so taps in the list arrive at
        // onShowTapped.
        mHomeAllShowsAdapter = new HomeAllShowsAdapter(getDeviceForm(getActivity()), this, linearLayoutManager);
        mShowsRecyclerView.setAdapter(mHomeAllShowsAdapter);

        // Shows kept from before the view was destroyed are added to the fresh adapter.
        if (mShows != null) {
            showShows(mShows);
        }

        return recentShowsView;
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");

        mShowsRecyclerView = null;
        mHomeAllShowsAdapter = null;

        // Pending loads are cancelled here because their callbacks use the RecyclerView and
        // adapter, which are now gone. The flag is cleared so the next resume loads again with a
        // new paginator.
        cancelLoad();
        setIsFragmentDataLoaded(false);

        super.onDestroyView();
    }


    // -- LIFECYCLE

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();

        // An unfinished load is dropped and the flag stays false, so the next resume starts over;
        // a finished one keeps the adapter's list, including any later pages.
        if (!isFragmentDataLoaded()) {
            cancelLoad();
        } else if (mHomeAllShowsAdapter != null) {
            mShows = mHomeAllShowsAdapter.getShows();
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();

        // super.onResume runs first, so an auth change it detects has already cleared the loaded
        // flag and causes a reload here.
        if (!isFragmentDataLoaded() && mGenreHref != null && !mGenreHref.isEmpty()) {
            loadData();
        }
    }

    // -- CANCELABLE

    private void cancelLoad() {
        CrashlyticsLogger.logError("doCancelLoad");

        if (mShowsPagination != null) {
            mShowsPagination.cancel();
            mShowsPagination = null;
        }
        // The listener is removed before being forgotten so scrolling cannot trigger the old
        // paginator.
        if (mShowsRecyclerView != null && mShowsScrollListener != null) {
            mShowsRecyclerView.removeOnScrollListener(mShowsScrollListener);
        }
        mShowsScrollListener = null;

        if (mGenreTask != null) {
            mGenreTask.cancelRequests();
            mGenreTask = null;
        }
    }


    // -- DATA LOADABLE

    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");

        // Cancelling first stops an earlier genre request or paginator from delivering into the
        // list that is reset below.
        cancelLoad();

        showLoaderView();
        setIsFragmentDataLoaded(false);

        mGenre = null;
        mShows = new ArrayList<>();
        if (mHomeAllShowsAdapter != null) {
            mHomeAllShowsAdapter.clearShows();
        }

        // cancelLoad always leaves mGenreTask null, so each load uses a new fetcher.
        if (mGenreTask == null) {
            mGenreTask = new GenreFetcher();
        }

        mGenreTask.getGenre(getActivity(), mGenreHref, new TaskCallback<Genre>() {

            @Override
            public void onSuccess(Genre result) {
                CrashlyticsLogger.logDebug2("onSuccess");

                mGenre = result;
                mGenreActivityListener.onGenreLoaded(mGenre);

                // The null check stops a second paginator and a duplicate scroll listener from
                // being attached to the same RecyclerView.
                if (mShowsPagination == null) {
                    mShowsPagination = new ShowsLoader(
                            mGenre.getLinksHref(RelEnum.SHOWS), new PaginationCallback(GenreShowsFragment.this));

                    mShowsScrollListener = mShowsPagination
                            .scrollListener(mShowsRecyclerView.getLayoutManager());
                    mShowsRecyclerView.addOnScrollListener(mShowsScrollListener);
                }
                // Requests the first page; results arrive in PaginationCallback.
                mShowsPagination.begin();
            }

            @Override
            public void onCancelled() {
                CrashlyticsLogger.logError("onCancelled");
                // A cancelled genre request hides the progress bar instead of showing an error.
                showContentView();
            }

            @Override
            public void onError(Exception e) {
                // An expired session goes to the host activity's session handling rather than the
                // error view.
                if (e instanceof SessionInvalidatedException) {
                    onSessionInvalidated();
                } else {
                    showAndTrackErrorView(ErrorCode.GENRES_ERROR, e.getMessage());
                }
            }
        });

    }

    @Override
    protected void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");

        // An empty first page counts as failure: the error is shown and the flag stays false, so
        // the next resume tries again.
        if (mShows == null || mShows.size() == 0) {
            showAndTrackErrorView(ErrorCode.GENRES_ERROR,"Shows is null or empty");
        }
        else {
            showContentView();
            // Once true, PaginationCallback only appends later pages and ignores their failures.
            setIsFragmentDataLoaded(true);

            HashMap<String, String> props = new HashMap<>();
            // An empty string is sent when no genre has been stored.
            props.put(getString(R.string.ab_event_genre_property), mGenre == null ? "" : mGenre.getName());

            MediaAnalytics.logBrazeEvent(getString(R.string.ab_event_visited_genre), props, getActivity());
        }
    }


    // -- SHOW TAPPED

    @Override
    public final void onShowTapped(Show show) {
        mGenreActivityListener.onShowSelected(show);
    }

    // -- UTILS

    void showShows(final List<Show> shows) {
        // Null or empty pages leave the adapter unchanged.
        if (shows != null && shows.size() > 0){
            mHomeAllShowsAdapter.addShows(shows);
        }
    }
}
