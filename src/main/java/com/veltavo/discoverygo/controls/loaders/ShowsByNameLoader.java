package com.veltavo.discoverygo.controls.loaders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.api.ShowLoader;
import com.veltavo.discoverygo.api.base.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class combines several pages of shows together, so the entire list of shows
 * is delivered at once after the last page has loaded.
 */
public final class ShowsByNameLoader extends PaginatedLoader<Show> {

    private ShowLoader mShowsTask;
    /**
     * Holds the shows from every page received so far. It is replaced with an empty list when a
     * load starts again from the initial URL.
     */
    private List<Show> mShows = new ArrayList<>();
    /**
     * Makes sure the combined list is delivered at most once.
     */
    private AtomicBoolean mIsAllLoaded = new AtomicBoolean(false);

    public ShowsByNameLoader(@NonNull Callback<Show> callback) {
        // No initial URL is passed here; getInitialUrl supplies it.
        super(null, callback);
    }


    @Override
    public final String getInitialUrl() {
        // Uses the current network's link when one is set, otherwise the front door's link for the
        // same relation.
        Network network = NetworkManager.getRequests().getCurrentNetwork();
        return !(network == null) ? network.getLinksHref(RelEnum.SHOWS_BY_NAME) : FrontDoorFetcher.getRequests().getLinkHref(RelEnum.SHOWS_BY_NAME);
    }

    /**
     * Cancels any requests still in progress
     */
    @Override
    public final void cancel() {
        if (mShowsTask != null) {
            mShowsTask.cancelRequests();
            mShowsTask = null;
        }
    }

    /**
     * Asynchronously loads the full paginated group of Show instances from the specified URL.
     * @param url The URL to load the Shows from
     */
    @Override
    protected final void loadUrl(String url) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (url != null && url.equals(getInitialUrl())) {
            mShows = new ArrayList<>();
            mIsAllLoaded.set(false);
        }

        if (mShowsTask == null) {
            mShowsTask = new ShowLoader();
        }

        mShowsTask.loadShows(context, url, new TaskCallback<PagedResponse<List<Show>>>() {
            @Override
            public final void onSuccess(PagedResponse<List<Show>> data) {
                // Any exception while merging, such as addAll on a null page list, is reported
                // through deliverError and does not escape the callback.
                try {
                    // add the shows in this response to the overall list
                    mShows.addAll(data.mResponseData);

                    // set the nextUrl
                    setNextUrl(data.mNextUrl);

                    // If there is no next url, everything has been loaded, so deliver this large list
                    if (mNextUrl == null && !mIsAllLoaded.get()) {
                        mIsAllLoaded.set(true);
                        deliverList(mShows);
                    }

                    // Asks for the following page after every response, so all pages load in a
                    // chain and the caller only sees the final list.
                    loadNextUrl();

                } catch (Exception e) {
                    deliverError(e);
                }
            }

            @Override
            public final void onError(Exception e) {deliverError(e);}

            @Override
            public final void onCancelled() {
                deliverCancel();
            }
        });
    }
}
