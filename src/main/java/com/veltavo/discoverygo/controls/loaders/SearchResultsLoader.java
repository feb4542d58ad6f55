/*
 * Loads pages of SearchResults by starting a SearchResultsTask on the async worker of an API-level
 * SearchResultsLoader that is created on first use. That class shares this one's simple name and
 * is therefore written fully qualified. A TaskCallback built for each load passes the next URL to
 * setNextUrl, delivers the single results item, and forwards errors and cancellation. cancel
 * cancels the API loader's requests and drops it, so the next load creates a new one.
 */
package com.veltavo.discoverygo.controls.loaders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.models.api.SearchResults;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public final class SearchResultsLoader extends PaginatedLoader<SearchResults> {

    private com.veltavo.discoverygo.api.SearchResultsLoader mSearchResultsTask;

    public SearchResultsLoader(String initialUrl, @NonNull Callback<SearchResults> callback) {
        super(initialUrl, callback);
    }

    /**
     * Cancels any requests still in progress
     */
    @Override
    public final void cancel() {
        if (mSearchResultsTask != null) {
            mSearchResultsTask.cancelRequests();
            mSearchResultsTask = null;
        }
    }

    /**
     * Asynchronously loads a paginated group of SearchResults instances from the specified URL
     * @param url The URL to load the SearchResults from
     */
    @Override
    protected final void loadUrl(String url) {
        Context context = getContext();
        // A missing context ends the load silently, before the URL is logged or checked.
        if (context == null) {
            return;
        }

        if (mSearchResultsTask == null) {
            mSearchResultsTask = new com.veltavo.discoverygo.api.SearchResultsLoader();
        }

        TaskCallback<PagedResponse<SearchResults>> callback = new TaskCallback<PagedResponse<SearchResults>>() {
            @Override
            public final void onSuccess(PagedResponse<SearchResults> data) {
                setNextUrl(data.mNextUrl);
                deliverItem(data.mResponseData);
            }
            @Override
            public final void onError(Exception e) {deliverError(e); }
            @Override
            public final void onCancelled() {
                deliverCancel();
            }
            };

        CrashlyticsLogger.logDebug2(String.format("getSearchResultsByHref(%s)", url));
        // A null URL is reported through the same callback, so the caller gets deliverError
        // instead of a silent return.
        if (url == null) {
            callback.onError(new Exception("SearchResults Href is null"));
            return;
        }
        mSearchResultsTask.mAsyncWorker.startTask(new com.veltavo.discoverygo.api.SearchResultsTask(
                mSearchResultsTask, mSearchResultsTask.mAsyncWorker, callback, context, url));
        }
    }
