/*
 * Loads pages of Show instances from the SHOWS_BY_AIRDATE link with a ShowLoader and delivers each
 * page's list to the PaginatedLoader base. The starting URL is not passed to the constructor;
 * getInitialUrl looks it up on demand. The ShowLoader is created in the constructor, dropped by
 * cancel and created again by the next loadUrl.
 */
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

import java.util.List;

/**
 * Asynchronous loader for Show instances organized by Airdate
 */
public final class ShowsByAirdateLoader extends PaginatedLoader<Show> {
    private ShowLoader mShowsTask;

    public ShowsByAirdateLoader(@NonNull Callback<Show> callback) {
        super(null, callback);
        mShowsTask = new ShowLoader();
    }

    @Override
    public final String getInitialUrl() {
        // The current network's link is preferred, and the front door's SHOWS_BY_AIRDATE link
        // applies only when no network is current. The lookup runs on every call, so a change of
        // network changes the URL returned next.
        Network network = NetworkManager.getRequests().getCurrentNetwork();
        return !(network == null) ? network.getLinksHref(RelEnum.SHOWS_BY_AIRDATE) : FrontDoorFetcher.getRequests().getLinkHref(RelEnum.SHOWS_BY_AIRDATE);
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
     * Asynchronously loads a paginated group of show instances from the specified URL
     * @param url The URL to load the Shows from
     */
    @Override
    protected final void loadUrl(String url) {
        Context context = getContext();
        if (context == null) {
            // Without a context the load stops and no callback fires.
            return;
        }

        if (mShowsTask == null) {
            mShowsTask = new ShowLoader();
        }

        mShowsTask.loadShows(context, url, new TaskCallback<PagedResponse<List<Show>>>() {
            @Override
            public final void onSuccess(PagedResponse<List<Show>> data) {
                setNextUrl(data.mNextUrl);
                deliverList(data.mResponseData);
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
