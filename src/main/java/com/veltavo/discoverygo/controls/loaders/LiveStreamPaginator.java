/*
 * Loads live streams page by page. loadUrl hands each URL to getLiveStreamsByHref2 on a
 * ContentFetcher that is created on first use and then reused. The callback stores the response's
 * next URL and delivers its list, and it passes errors and cancellation on to the listener. cancel
 * stops the fetcher's requests and drops the fetcher.
 */
package com.veltavo.discoverygo.controls.loaders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.api.ContentFetcher;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.models.api.LiveStream;

import java.util.List;

public final class LiveStreamPaginator extends PaginatedLoader<LiveStream> {
	/**
	 * Shared by all page loads until cancel sets it to null.
	 */
	private ContentFetcher mLiveStreamTask;

	public LiveStreamPaginator(String initialUrl, @NonNull Callback<LiveStream> paginationListener) {
		super(initialUrl, paginationListener);
	}

	@Override protected final void loadUrl(String url) {
		final Context context = getContext();
		// Returns silently when the listener has no context.
		if (context == null) {
			return;
		}
		if (mLiveStreamTask == null) {
			mLiveStreamTask = new ContentFetcher();
		}
		// The URL, null included, goes straight to getLiveStreamsByHref2 without a check here.
		mLiveStreamTask.getLiveStreamsByHref2(context, url, new TaskCallback<PagedResponse<List<LiveStream>>>() {
            @Override
            public void onSuccess(PagedResponse<List<LiveStream>> response) {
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
        });
	}

	@Override
	public final void cancel() {
		if (mLiveStreamTask != null) {
			mLiveStreamTask.cancelRequests();
			mLiveStreamTask = null;
		}
	}
}
