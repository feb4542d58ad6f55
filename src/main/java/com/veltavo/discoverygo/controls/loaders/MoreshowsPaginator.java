package com.veltavo.discoverygo.controls.loaders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.api.ContentLoader;
import com.veltavo.discoverygo.api.MoreShowsTask;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.models.api.Moreshows;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * Loads more-shows content as a single page delivered as one item.
 */
public final class MoreshowsPaginator extends PaginatedLoader<Moreshows> {
	private ContentLoader mMoreshowsTask;

	public MoreshowsPaginator(String initialUrl, @NonNull Callback<Moreshows> paginationListener) {
		super(initialUrl, paginationListener);
	}

	@Override protected final void loadUrl(String url) {
		Context context = getContext();
		// Without a context nothing is requested or delivered.
		if (context == null) {
			return;
		}
		if (mMoreshowsTask == null) {
			mMoreshowsTask = new ContentLoader();
		}
		TaskCallback<PagedResponse<Moreshows>> callback = new TaskCallback<PagedResponse<Moreshows>>() {
            @Override
            public void onSuccess(PagedResponse<Moreshows> response) {
                // Always clears the next URL and ignores response.mNextUrl, so a later loadNextUrl
                // reports onNoNextUrl.
                setNextUrl(null);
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
		CrashlyticsLogger.logDebug2(String.format("getMoreshowsByHref(%s)", url));
		// A null href is reported as an error immediately, without queuing work.
		if (url == null) {
			callback.onError(new Exception("Moreshows Href is null"));
			return;
		}
		mMoreshowsTask.mAsyncWorker.startTask(new MoreShowsTask(mMoreshowsTask, mMoreshowsTask.mAsyncWorker, callback, context, url));
	}

	@Override
	public final void cancel() {
		if (mMoreshowsTask != null) {
			mMoreshowsTask.cancelRequests();
			mMoreshowsTask = null;
		}
	}
}
