/*
 * Delivers paginated show results from ShowsLoader to a GenreShowsFragment. Every successful page
 * is appended to the fragment's list, but only while the fragment's loaded flag is false does a
 * page become its initial data or a failure become a visible error.
 */
package com.veltavo.discoverygo.fragments;

import android.content.Context;

import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.models.api.Show;

import java.util.List;

final class PaginationCallback extends BaseCallback<Show> {
    private final GenreShowsFragment genreShowsFragment;

    PaginationCallback(GenreShowsFragment genreShowsFragment) {
        super();
        this.genreShowsFragment = genreShowsFragment;
    }

    @Override
    public final void onSuccessList(List<Show> shows) {
        super.onSuccessList(shows);

        genreShowsFragment.showShows(shows);

        if (!genreShowsFragment.isFragmentDataLoaded()) {
            // mShows is set before onFragmentDataLoaded so its empty check sees this first page.
            genreShowsFragment.mShows = shows;
            genreShowsFragment.onFragmentDataLoaded();
        }
    }

    @Override
    public final void onFailure(Exception e) {
        super.onFailure(e);

        // Once data is loaded, a failing later page is not shown to the user; only the base class
        // handling runs.
        if (!genreShowsFragment.isFragmentDataLoaded()) {
            if (e instanceof SessionInvalidatedException) {
                genreShowsFragment.onSessionInvalidated();
            } else {
                genreShowsFragment.showAndTrackErrorView(ErrorCode.GENRES_ERROR, e.getMessage());
            }
        }
    }

    @Override
    public final void onNoNextUrl() {
        super.onNoNextUrl();

        // The adapter is null after the fragment's view is destroyed.
        if (genreShowsFragment.mHomeAllShowsAdapter != null) {
            genreShowsFragment.mHomeAllShowsAdapter.onAllShowsLoaded();
        }
    }

    @Override
    public final Context getContext() {
        // Returns null once the host activity is gone or finishing.
        return genreShowsFragment.isActivityDestroyed() ? null : genreShowsFragment.getActivity();
    }
}
