/*
 * Loads genre lists page by page, starting from the genres link in the front-door requests.
 * loadUrl reuses a GenreFetcher that is created on first use and starts a GenresTask on its
 * mAsyncWorker. The task's callback stores the next URL and delivers the page as a list. cancel
 * stops the fetcher's requests and drops the fetcher.
 */
package com.veltavo.discoverygo.controls.loaders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.api.GenreFetcher;
import com.veltavo.discoverygo.api.GenresTask;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.List;

public final class GenrePaginator extends PaginatedLoader<Genre> {
	/**
	 * Created on demand and reused for every page until cancel clears it.
	 */
	private GenreFetcher mGenresTask;

	public GenrePaginator(@NonNull Callback<Genre> paginationListener) {
		// The start URL is looked up once, when the paginator is built. If the link is null, begin
		// later reports "Genres Href is null" through onFailure.
		super(FrontDoorFetcher.getRequests().getLinkHref(RelEnum.GENRES), paginationListener);
	}

	@Override protected final void loadUrl(String url) {
		Context context = getContext();
		if (context == null) {
			// With no listener context nothing is requested and nothing is delivered.
			return;
		}
		if (mGenresTask == null) {
			mGenresTask = new GenreFetcher();
		}

		TaskCallback<PagedResponse<List<Genre>>> callback = new TaskCallback<PagedResponse<List<Genre>>>() {
            @Override
            public void onSuccess(PagedResponse<List<Genre>> response) {
                setNextUrl(response.mNextUrl);
                deliverList(response.mResponseData);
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
		// Logs a fixed text rather than the URL being loaded.
		CrashlyticsLogger.logDebug2("getGenres");
		if (url == null) {
			callback.onError(new Exception("Genres Href is null"));
			return;
		}
		mGenresTask.mAsyncWorker.startTask(new GenresTask(mGenresTask, mGenresTask.mAsyncWorker, callback, context, url));
	}

	@Override
	public final void cancel() {
		if (mGenresTask != null) {
			mGenresTask.cancelRequests();
			mGenresTask = null;
		}
	}
}
