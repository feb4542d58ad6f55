/*
 * Shows a vertical, paged list of genres and passes a tapped genre to the host activity after
 * sending an analytics page view. loadData resets all state and starts a GenrePaginator, whose
 * callback adds each page to the adapter. The first page then switches the screen to content, or
 * to an error if nothing arrived, and marks the data loaded. On first use the paginator also
 * supplies a scroll listener that is attached to the RecyclerView, and doCancelLoad cancels the
 * paginator and detaches that listener. Genres already shown are copied into mGenres on pause, so
 * a recreated view can be filled from memory.
 */
package com.veltavo.discoverygo.fragments.home;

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
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.adapters.HomeAllGenresAdapter;
import com.veltavo.discoverygo.controls.decorations.BottomPaddingDecoration;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.controls.loaders.GenrePaginator;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.listeners.GenresActivityListener;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.listeners.content.GenreListener;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeGenresFragment extends HomeBaseFragment implements GenreListener {
    private String TAG = CrashlyticsLogger.getTag(getClass());

    //region Scratch Data
    //region View
    /** RecyclerView for genres. */
    private RecyclerView mGenresRecyclerView;

    /**
     * Holds the rows on screen; null between onDestroyView and the next onCreateDelegateView,
     * which is why later callbacks check it.
     */
    private HomeAllGenresAdapter mHomeAllGenresAdapter;
    //endregion

    //region Model Data
    //region Data Structures
    private List<Genre> mGenres;
    //endregion
    //endregion

    //region Networking
    /**
     * The genres loader
     */
    private PaginatedLoader mGenresPagination;

    /**
     * The scroll listener attached for the current genres loader
     */
    private RecyclerView.OnScrollListener mGenresScrollListener;
    //endregion

    //region Listeners
    protected GenresActivityListener mGenresActivityListener;
    //endregion

    public static HomeGenresFragment newInstance() {
        return new HomeGenresFragment();
    }

    @Override
    public final String getTitle() {
        // Read through the application instance rather than the fragment's own context.
        return DiscoveryApplication.getInstance().getString(R.string.browse);
    }

    //region Lifecycle Methods
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement GenresActivityListener; a failed cast is thrown again
        // with a message naming the activity.
        try {
            mGenresActivityListener = (GenresActivityListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement IGenresActivityListener");
        }
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");

        // View references are dropped before cancelling, so doCancelLoad can no longer reach the
        // old RecyclerView. It still clears the paginator and listener fields, so the next load
        // builds a new paginator for the new view.
        mGenresRecyclerView = null;
        mHomeAllGenresAdapter = null;

        doCancelLoad();
        super.onDestroyView();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CrashlyticsLogger.logDebug2("onCreateDelegateView");

        View view = inflater.inflate(R.layout.fragment_home_genres, container, false);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mGenresRecyclerView = (RecyclerView) view.findViewById(R.id.rv_content);

        // This line forces the recyclerview to disable blinking when updating cells.
        RecyclerView.ItemAnimator animator = mGenresRecyclerView.getItemAnimator();
        // Only a SimpleItemAnimator has this switch; any other animator is left unchanged.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        mGenresRecyclerView.setLayoutManager(layoutManager);

        // Each genre row gets bottom spacing taken from a dimension resource.
        int spaceSize = getActivity().getResources().getDimensionPixelSize(R.dimen.genre_divider_space);
        mGenresRecyclerView.addItemDecoration(new BottomPaddingDecoration(spaceSize));

        // Passes this fragment as the GenreListener, so row taps arrive in onGenre.
        mHomeAllGenresAdapter = new HomeAllGenresAdapter(DeviceUtils.getDeviceForm(getActivity()), this);
        mGenresRecyclerView.setAdapter(mHomeAllGenresAdapter);

        // Refills a recreated view from the genres saved in onPause; onFragmentDataLoaded then
        // shows the content or the error view.
        if (mGenres != null && !mGenres.isEmpty()) {
            showGenres(mGenres);
            onFragmentDataLoaded();
        }
        return view;
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();

        // If our initial data loading has not finished, cancel current load.
        if (!isFragmentDataLoaded()) {
            doCancelLoad();
        } else {
            if (mHomeAllGenresAdapter != null) {
                // Copies the shown genres before the view can be destroyed, so
                // onCreateDelegateView can restore them without a network call.
                mGenres = mHomeAllGenresAdapter.getItems();
            }
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();

        // Load data if we've not loaded it before
        if (!isFragmentDataLoaded()) {
            loadData();
        }
    }
    //endregion

    //region Data Loading
    private void doCancelLoad() {
        CrashlyticsLogger.logError("doCancelLoad");

        // Nulling the paginator makes getPagination build a fresh one. Removing the listener stops
        // scrolling from asking the cancelled paginator for more pages.
        if (mGenresPagination != null) {
            mGenresPagination.cancel();
            mGenresPagination = null;
        }
        if (mGenresScrollListener != null) {
            if (mGenresRecyclerView != null) {
                mGenresRecyclerView.removeOnScrollListener(mGenresScrollListener);
            }
            mGenresScrollListener = null;
        }
    }

    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");

        // Order matters. The old load is cancelled first, then the flag is cleared so the first
        // page's callback runs onFragmentDataLoaded. The adapter is emptied so a reload does not
        // repeat rows, and the paginator is started last.
        doCancelLoad();
        showLoaderView();
        setIsFragmentDataLoaded(false);

        mGenres = new ArrayList<>();
        if (mHomeAllGenresAdapter != null) {
            mHomeAllGenresAdapter.clearItems();
        }
        getPagination().begin();
    }

    @Override
    public final void onGenre(Genre genre) {
        // The page name is the aggregate-page label, a space, and the genre name. For a genre
        // called "Drama" that gives "<label> Drama".
        MediaAnalytics.sendShowViewEvent(
                getActivity(),
                getString(R.string.analytics_pageview_genres_aggregate_page) + " " + genre.getName(),
                getString(R.string.analytics_screentype_genre_hub),
                null);

        mGenresActivityListener.onGenreSelected(genre);
    }

    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");

        // An empty adapter counts as failure. The loaded flag is set only on success, so the next
        // onResume tries again.
        if (mHomeAllGenresAdapter == null || mHomeAllGenresAdapter.getDataCount() == 0) {
            showAndTrackErrorView(ErrorCode.GENRES_ERROR, "Genres is null or empty");
        } else {
            showContentView();
            setIsFragmentDataLoaded(true);
        }
    }

    /**
     * Gets the genres paginator, creating it and attaching its scroll listener on first use.
     */
    private PaginatedLoader getPagination() {
        // Built lazily, and only once per load; doCancelLoad nulls it so the next call starts
        // over.
        if (mGenresPagination == null) {
            mGenresPagination = new GenrePaginator(new BaseCallback<Genre>() {
                @Override
                public void onSuccessList(List<Genre> list) {
                    // Every page is appended, but only the first one triggers
                    // onFragmentDataLoaded.
                    super.onSuccessList(list);
                    showGenres(list);
                    if (!isFragmentDataLoaded()) {
                        onFragmentDataLoaded();
                    }
                }

                @Override
                public void onFailure(Exception exception) {
                    super.onFailure(exception);
                    // Errors after the first page are ignored so the loaded list stays on screen.
                    // An invalidated session is handled apart from other errors.
                    if (!isFragmentDataLoaded()) {
                        if (exception instanceof SessionInvalidatedException) {
                            onSessionInvalidated();
                        } else {
                            showAndTrackErrorView(ErrorCode.GENRES_ERROR, exception.getMessage());
                        }
                    }
                }

                @Override
                public void onNoNextUrl() {
                    super.onNoNextUrl();
                    if (mHomeAllGenresAdapter != null) {
                        // Posted so the adapter's loader is hidden after the current RecyclerView
                        // work. hideAdapterLoader checks the adapter again because the view may be
                        // destroyed before the post runs.
                        mGenresRecyclerView.post(() -> hideAdapterLoader());
                    }
                }

                @Override
                public Context getContext() {
                    // Returns null rather than an activity that has been destroyed.
                    return isActivityDestroyed() ? null : getActivity();
                }

                private void hideAdapterLoader() {
                    if (mHomeAllGenresAdapter != null) {
                        mHomeAllGenresAdapter.hideLoader();
                    }
                }
            });
            // Uses mGenresRecyclerView, so getPagination must run only after onCreateDelegateView
            // has set it.
            mGenresScrollListener = mGenresPagination.scrollListener(mGenresRecyclerView.getLayoutManager());
            mGenresRecyclerView.addOnScrollListener(mGenresScrollListener);
        }

        return mGenresPagination;
    }

    private void showGenres(List<Genre> genres) {
        // Null or empty pages add nothing; the adapter must already exist.
        if (genres != null) {
            if (genres.size() > 0) {
                mHomeAllGenresAdapter.addItems(genres);
            }
        }
    }
    //endregion
}
