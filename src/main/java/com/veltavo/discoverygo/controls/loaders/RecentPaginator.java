/*
 * Loads recent collections page by page, one EditorialCollection per response, and has no initial
 * URL of its own. loadUrl reuses a ContentLoader that is created on first use and starts a
 * RecentCollectionTask on its mAsyncWorker. On success the next URL is stored and the item is
 * delivered. cancel stops the loader's requests and discards the loader.
 */
package com.veltavo.discoverygo.controls.loaders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.api.ContentLoader;
import com.veltavo.discoverygo.api.RecentCollectionTask;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public final class RecentPaginator extends PaginatedLoader<EditorialCollection> {
	/**
	 * Created at the first load and kept until cancel nulls it.
	 */
	private ContentLoader mRecentTask;

	public RecentPaginator(@NonNull Callback<EditorialCollection> paginationListener) {
		// The initial URL is null, so begin alone ends in the "Recent Href is null" error. Paging
		// only proceeds once setNextUrl or setNext has supplied a URL and loadNextUrl is called.
		super(null, paginationListener);
	}

	@Override protected final void loadUrl(String url) {
		Context context = getContext();
		// No context means no request and no callback.
		if (context == null) {
			return;
		}
		if (mRecentTask == null) {
			mRecentTask = new ContentLoader();
		}
		TaskCallback<PagedResponse<EditorialCollection>> callback = new TaskCallback<PagedResponse<EditorialCollection>>() {
            @Override
            public void onSuccess(PagedResponse<EditorialCollection> response) {
                // Stored before deliverItem, so the listener can page onward straight away.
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
        };
		CrashlyticsLogger.logDebug2(String.format("getRecentByHref(%s)", url));
		// A null href is reported synchronously through onFailure, and no task is started.
		if (url == null) {
			callback.onError(new Exception("Recent Href is null"));
			return;
		}
		mRecentTask.mAsyncWorker.startTask(new RecentCollectionTask(mRecentTask, mRecentTask.mAsyncWorker, callback, context, url));
	}

	@Override
	public final void cancel() {
		if (mRecentTask != null) {
			mRecentTask.cancelRequests();
			mRecentTask = null;
		}
	}
}
