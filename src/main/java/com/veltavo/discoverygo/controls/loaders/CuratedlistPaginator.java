/*
 * Loads curated lists page by page, and each response carries a single Curatedlist. loadUrl reuses
 * one ContentLoader that it creates on first use, and starts a CuratedlistTask on the loader's
 * mAsyncWorker. On success the next URL is stored and the item goes out through deliverItem.
 * Errors and cancellation are passed on to the listener. cancel stops the loader's requests and
 * discards the loader.
 */
package com.veltavo.discoverygo.controls.loaders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.api.ContentLoader;
import com.veltavo.discoverygo.api.CuratedlistTask;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public final class CuratedlistPaginator extends PaginatedLoader<Curatedlist> {
	/**
	 * Shared by all page loads until cancel sets it to null; the next load then creates a fresh
	 * one.
	 */
	private ContentLoader mCuratedlistTask;

	public CuratedlistPaginator(String initialUrl, @NonNull Callback<Curatedlist> paginationListener) {
		super(initialUrl, paginationListener);
	}

	@Override protected final void loadUrl(String url) {
		Context context = getContext();
		// Without a context nothing is requested and no callback fires.
		if (context == null) {
			return;
		}
		if (mCuratedlistTask == null) {
			mCuratedlistTask = new ContentLoader();
		}
		TaskCallback<PagedResponse<Curatedlist>> callback = new TaskCallback<PagedResponse<Curatedlist>>() {
            @Override
            public void onSuccess(PagedResponse<Curatedlist> response) {
                // Set before the item is delivered, so onSuccess2 can already page onward with
                // loadNextUrl.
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
		CrashlyticsLogger.logDebug2(String.format("getCuratedlistByHref(%s)", url));
		// A null href becomes an error delivered straight away through the callback, and no task
		// is started.
		if (url == null) {
			callback.onError(new Exception("Curatedlist Href is null"));
			return;
		}
		mCuratedlistTask.mAsyncWorker.startTask(new CuratedlistTask(mCuratedlistTask, mCuratedlistTask.mAsyncWorker, callback, context, url));
	}

	@Override
	public final void cancel() {
		if (mCuratedlistTask != null) {
			mCuratedlistTask.cancelRequests();
			mCuratedlistTask = null;
		}
	}
}
