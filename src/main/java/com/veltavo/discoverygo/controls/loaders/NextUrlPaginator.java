/*
 * Loads favorites media page by page with RxJava and logs each step with its URL. loadUrl runs
 * fetchUrl on the profile-request scheduler. fetchUrl subscribes to the favorites manager's
 * fetchMediaByUrl, and handleResultWithUrl stores the next URL from the result's embedded
 * pagination and delivers the items as a list. Every subscription is kept in one
 * CompositeDisposable, and cancel clears it.
 */
package com.veltavo.discoverygo.controls.loaders;

import androidx.annotation.NonNull;

import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.EndpointProvider;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.List;

public final class NextUrlPaginator extends PaginatedLoader<IMediaContent> {
    /**
     * Holds both the outer and inner subscriptions. clear disposes them but keeps the container
     * usable for later loads.
     */
    private io.reactivex.disposables.CompositeDisposable _subscriptions;
    /**
     * Source of the schedulers: getProfileRequest for the work and getRefreshRequest for results.
     */
    private EndpointProvider _scheduler;

    public NextUrlPaginator(String initialUrl, @NonNull Callback<IMediaContent> paginationListener) {
        super(initialUrl, paginationListener);
        this._scheduler = DiscoveryContainer.resolve(EndpointProvider.class);
        this._subscriptions = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    protected final void loadUrl(String url) {
        // Logged before any scheduling, so the URL is recorded even if the fetch never runs.
        CrashlyticsLogger.logInfo2("loadUrl nextUrl:" + url);
        // Only failures of fetchUrl itself are handled here; its Boolean result is discarded.
        this._subscriptions.add(io.reactivex.Observable.fromCallable(() -> fetchUrl(url)).subscribeOn(_scheduler.getProfileRequest()).observeOn(_scheduler.getRefreshRequest()).subscribe(fetched -> { }, error -> deliverError(new Exception(error))));
    }

    private Boolean fetchUrl(final String url) throws Exception {
        // There is no take limit, so every emission of fetchMediaByUrl replaces the next URL and
        // delivers another list.
        this._subscriptions.add(MyVideosManager.getFavoritesManager().fetchMediaByUrl(url)
                .subscribeOn(_scheduler.getProfileRequest())
                .observeOn(_scheduler.getRefreshRequest())
                .subscribe(result -> handleResultWithUrl(url, result),
                        error -> {
                            // The URL of the failed page is logged before the error is wrapped and
                            // passed to the listener.
                            CrashlyticsLogger.logInfo2("loadUrl error nextUrl:" + url + " " + error);
                            deliverError(new Exception(error));
                        }));
        return Boolean.TRUE;
    }

    /**
     * url is used only for logging; the next URL comes from the result's pagination.
     */
    private void handleResultWithUrl(final String url, PaginatedResult result) throws Exception {
            CrashlyticsLogger.logInfo2("loadUrl success nextUrl:" + url);
            // Missing embedded pagination clears the next URL, so the next loadNextUrl reports
            // onNoNextUrl.
            if (result.getEmbedPagination() != null) {
                setNextUrl(result.getEmbedPagination().getNext());
            } else {
                setNextUrl(null);
            }
            // Copies the result's items into a new list; the raw casts make that list fit
            // List<IMediaContent>.
            deliverList((List) com.annimon.stream.Stream.of((Iterable) result.getResult()).collect(com.annimon.stream.Collectors.toList()));
    }

    @Override
    public final void cancel() {
        CrashlyticsLogger.logInfo2("cancel");
        // Clears without nulling the container, so the same paginator can begin again after
        // cancel.
        if (this._subscriptions != null) {
            this._subscriptions.clear();
        }

    }
}
