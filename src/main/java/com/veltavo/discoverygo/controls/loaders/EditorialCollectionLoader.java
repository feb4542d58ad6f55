/*
 * Loads one EditorialCollection per page through a ContentLoader that is created on first use, and
 * hands each result to the PaginatedLoader base. Each success passes the page's next URL to
 * setNextUrl and then delivers the collection as a single item, while errors and cancellation are
 * forwarded unchanged. The constructor supplies no initial URL to the base.
 */
package com.veltavo.discoverygo.controls.loaders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.api.ContentLoader;
import com.veltavo.discoverygo.api.base.TaskCallback;

public final class EditorialCollectionLoader extends PaginatedLoader<EditorialCollection> {

    /**
     * Null until the first load and again after cancel, so the next load starts with a fresh
     * ContentLoader.
     */
    private ContentLoader mTask;

    public EditorialCollectionLoader(@NonNull Callback<EditorialCollection> callback) {
        super(null, callback);
    }


    /**
     * Cancels any requests still in progress
     */
    @Override
    public final void cancel() {
        if (mTask != null) {
            mTask.cancelRequests();
            mTask = null;
        }
    }

    /**
     * Asynchronously loads an EditorialCollection from the specified URL.
     * @param url The URL to load the EditorialCollection from
     */
    @Override
    protected final void loadUrl(String url) {
        Context context = getContext();
        // Without a context no request is made and the callback receives nothing.
        if (context == null) {
            return;
        }

        if (mTask == null) {
            mTask = new ContentLoader();
        }

        mTask.loadPopularCollection(context, url, new TaskCallback<PagedResponse<EditorialCollection>>() {
            @Override
            public final void onSuccess(PagedResponse<EditorialCollection> data) {
                // The next URL is set before delivery, so it is already in place when the callback
                // receives the item.
                setNextUrl(data.mNextUrl);
                deliverItem(data.mResponseData);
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
