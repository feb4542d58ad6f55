/*
 * Loads pages of Show instances from a starting URL supplied by the caller, using a ShowLoader
 * created on first use. Each page's next URL goes to setNextUrl before its list goes to
 * deliverList. Errors and cancellation from the task are forwarded to the base loader's
 * deliverError and deliverCancel.
 */
package com.veltavo.discoverygo.controls.loaders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.api.ShowLoader;
import com.veltavo.discoverygo.api.base.TaskCallback;

import java.util.List;

/**
 * Asynchronous loader for Show instances
 */
public final class ShowsLoader extends PaginatedLoader<Show> {
    /**
     * Null until the first load and again after cancel, which cancels its requests before dropping
     * it.
     */
    private ShowLoader mShowsTask;

    public ShowsLoader(String initialUrl, @NonNull Callback<Show> callback) {
        super(initialUrl, callback);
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
     * Asynchronously loads a paginated group of Show instances from the specified URL
     * @param url The URL to load the Shows from
     */
    @Override
    protected final void loadUrl(String url) {
        Context context = getContext();
        // No context means no request and no callback.
        if (context == null) {
            return;
        }

        if (mShowsTask == null) {
            mShowsTask = new ShowLoader();
        }

                mShowsTask.loadShows(context, url, new TaskCallback<PagedResponse<List<Show>>>() {
                    @Override
                    public final void onSuccess(PagedResponse<List<Show>> data) {
                        // Setting the next URL first means it is already updated when the list
                        // reaches the callback.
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
