/*
 * Loads continue-watching media page by page with RxJava. loadUrl runs fetchUrl on the
 * profile-request scheduler. fetchUrl subscribes to the continue-watching manager's
 * fetchMediaByUrl, and handleResult takes the next URL from the result's embedded pagination and
 * delivers the items as a list. Both the outer and inner subscriptions go into one
 * CompositeDisposable, which cancel clears.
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

public final class MediaContentPaginator extends PaginatedLoader<IMediaContent> {
    /**
     * Clearing it disposes every pending subscription, but the container stays usable, so loads
     * can still be added after cancel.
     */
    private io.reactivex.disposables.CompositeDisposable _subscriptions;
    /**
     * Supplies the schedulers: getProfileRequest for subscribing and getRefreshRequest for
     * observing results.
     */
    private EndpointProvider _scheduler;

    public MediaContentPaginator(String initialUrl, @NonNull Callback<IMediaContent> paginationListener) {
        super(initialUrl, paginationListener);
        this._scheduler = DiscoveryContainer.resolve(EndpointProvider.class);
        this._subscriptions = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    protected final void loadUrl(String url) {
        // The Boolean that fetchUrl emits is ignored. An exception thrown while it starts the
        // inner fetch is wrapped and reported through deliverError.
        this._subscriptions.add(io.reactivex.Observable.fromCallable(() -> fetchUrl(url)).subscribeOn(_scheduler.getProfileRequest()).observeOn(_scheduler.getRefreshRequest()).subscribe(fetched -> { }, error -> deliverError(new Exception(error))));
    }

    private Boolean fetchUrl(final String url) throws Exception {
        // take(2L) handles at most two emissions of fetchMediaByUrl, so one load delivers at most
        // two lists.
        this._subscriptions.add(MyVideosManager.getContinueWatchingManager().fetchMediaByUrl(url)
                .subscribeOn(_scheduler.getProfileRequest())
                .observeOn(_scheduler.getRefreshRequest())
                .take(2L).subscribe(result -> handleResult(result), error -> deliverError(new Exception(error))));
        // The returned value does not depend on the page fetch. Items reach the listener only
        // through handleResult, a failed fetch through deliverError.
        return Boolean.TRUE;
    }

    private void handleResult(PaginatedResult result) throws Exception {
        // Without embedded pagination the next URL is cleared, and the next loadNextUrl reports
        // onNoNextUrl.
        if (result.getEmbedPagination() != null) {
            setNextUrl(result.getEmbedPagination().getNext());
        } else {
            setNextUrl(null);
        }
        // Collects the result's items into a new list; the raw casts let that list pass as
        // List<IMediaContent>.
        deliverList((List) com.annimon.stream.Stream.of((Iterable) result.getResult()).collect(com.annimon.stream.Collectors.toList()));
    }

    @Override
    public final void cancel() {
        CrashlyticsLogger.logInfo2("cancel");
        // Only clears subscriptions and never nulls the container, so this paginator can be reused
        // after cancel.
        if (this._subscriptions != null) {
            this._subscriptions.clear();
        }

    }
}
