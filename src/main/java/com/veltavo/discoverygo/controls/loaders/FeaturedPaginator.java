/*
 * Loads featured content page by page, one Featured item per response. loadUrl reuses a lazily
 * created ContentLoader and starts a FeaturedTask on the loader's mAsyncWorker. The task's
 * callback stores the next URL and delivers the item, and it forwards errors and cancellation to
 * the listener. cancel stops the loader's requests and discards the loader, so the next load
 * starts with a new one.
 */
package com.veltavo.discoverygo.controls.loaders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.api.ContentLoader;
import com.veltavo.discoverygo.api.FeaturedTask;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.models.api.Featured;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public final class FeaturedPaginator extends PaginatedLoader<Featured> {
	/**
	 * Lives from the first load until cancel and serves every page request in between.
	 */
	private ContentLoader mFeaturedTask;

	public FeaturedPaginator(String initialUrl, @NonNull Callback<Featured> paginationListener) {
		super(initialUrl, paginationListener);
	}

	@Override protected final void loadUrl(String url) {
		Context context = getContext();
		if (context == null) {
			// A missing context ends the call silently, with no request and no callback.
			return;
		}
		if (mFeaturedTask == null) {
			mFeaturedTask = new ContentLoader();
		}
		TaskCallback<PagedResponse<Featured>> callback = new TaskCallback<PagedResponse<Featured>>() {
            @Override
            public void onSuccess(PagedResponse<Featured> response) {
                // Stored first, so the listener sees the following page's URL when the item
                // arrives.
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
		CrashlyticsLogger.logDebug2(String.format("getFeaturedByHref(%s)", url));
		// A null href is turned into an immediate onFailure through the callback, and no task is
		// started.
		if (url == null) {
			callback.onError(new Exception("Featured Href is null"));
			return;
		}
		mFeaturedTask.mAsyncWorker.startTask(new FeaturedTask(mFeaturedTask, mFeaturedTask.mAsyncWorker, callback, context, url));
	}

	@Override
	public final void cancel() {
		if (mFeaturedTask != null) {
			mFeaturedTask.cancelRequests();
			mFeaturedTask = null;
		}
	}
}
