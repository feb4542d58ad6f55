/*
 * Loads popular editorial collections, one collection per response, and has no initial URL of its
 * own. Each URL is handed to loadPopularCollection on a ContentLoader that is created on first use
 * and then reused. On success the next URL is saved and the item is delivered. cancel stops the
 * loader's requests and drops the loader.
 */
package com.veltavo.discoverygo.controls.loaders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.api.ContentLoader;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.models.api.EditorialCollection;

public final class EditorialCollectionPaginator extends PaginatedLoader<EditorialCollection> {
	private ContentLoader mTask;

	public EditorialCollectionPaginator(@NonNull Callback<EditorialCollection> paginationListener) {
		// The initial URL is null, so begin passes null straight to loadPopularCollection.
		super(null, paginationListener);
	}

	@Override protected final void loadUrl(String url) {
		Context context = getContext();
		// Returns with no request and no callback when the listener has no context.
		if (context == null) {
			return;
		}
		if (mTask == null) {
			mTask = new ContentLoader();
		}
		mTask.loadPopularCollection(context, url, new TaskCallback<PagedResponse<EditorialCollection>>() {
            @Override
            public void onSuccess(PagedResponse<EditorialCollection> response) {
                // The next URL is saved before the item reaches the listener.
                setNextUrl(response.mNextUrl);
                deliverItem(response.mResponseData);
            }

            @Override
            public void onError(Exception e) {
                deliverError(e);
            }

            @Override
            public void onCancelled() {
                deliverCancel();
            }
        });
	}

	@Override
	public final void cancel() {
		if (mTask != null) {
			mTask.cancelRequests();
			mTask = null;
		}
	}
}
