/*
 * Loads affiliates page by page for a paginated list. loadUrl creates one SignedInAffiliateManager
 * on first use and starts an AffiliatesTask on that manager's mAsyncWorker for each page. The
 * task's callback stores the response's next URL and then hands the page's list to the listener
 * through deliverList. cancel stops the manager's requests and drops it, so the next load builds a
 * new manager.
 */
package com.veltavo.discoverygo.controls.loaders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.api.AffiliatesTask;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.List;

public final class AffiliatesPaginator extends PaginatedLoader<Affiliate> {
	private String TAG = CrashlyticsLogger.getTag(this.getClass());
	/**
	 * Created on the first load and reused for every later page until cancel sets it back to null.
	 */
	private SignedInAffiliateManager mAffiliatesTask;

	public AffiliatesPaginator(String initialUrl, @NonNull Callback<Affiliate> paginationListener) {
		super(initialUrl, paginationListener);
	}

	@Override protected final void loadUrl(String url) {
		Context context = getContext();
		// With no listener context the method returns without a request or any callback, so the
		// listener gets neither data nor an error.
		if (context == null) {
			return;
		}
		if (mAffiliatesTask == null) {
			mAffiliatesTask = new SignedInAffiliateManager();
		}
		TaskCallback<PagedResponse<List<Affiliate>>> callback = new TaskCallback<PagedResponse<List<Affiliate>>>() {
            @Override
            public void onSuccess(PagedResponse<List<Affiliate>> response) {
                CrashlyticsLogger.logDebug2("nextUrl: " + response.mNextUrl);
                // Stored before deliverList, so a listener that calls loadNextUrl from
                // onSuccessList already sees this page's next URL.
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
		CrashlyticsLogger.logDebug2(String.format("getAffiliatesByHref(%s)", url));
		// A null href is reported at once through the same callback as an error, and no task is
		// started.
		if (url == null) {
			callback.onError(new Exception("Affiliates Href is null"));
			return;
		}
		mAffiliatesTask.mAsyncWorker.startTask(new AffiliatesTask(mAffiliatesTask, mAffiliatesTask.mAsyncWorker, callback, context, url));
	}

	@Override
	public final void cancel() {
		if (mAffiliatesTask != null) {
			mAffiliatesTask.cancelRequests();
			mAffiliatesTask = null;
		}
	}
}
