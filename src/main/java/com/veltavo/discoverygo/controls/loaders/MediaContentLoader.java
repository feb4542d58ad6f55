/*
 * Loads pages of IMediaContent through the watchlist manager's fetchMediaByUrl using RxJava,
 * running work on one scheduler from the resolved EndpointProvider and observing on another.
 * loadUrl wraps fetchMediaContent in a callable, and that method subscribes to the fetch itself.
 * Results reach handleResult, which records the pagination link and delivers the page without
 * shows, series and specials. Every subscription goes into one CompositeDisposable, which cancel
 * clears.
 */
package com.veltavo.discoverygo.controls.loaders;

import androidx.annotation.NonNull;

import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.EndpointProvider;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Predicate;

public final class MediaContentLoader extends PaginatedLoader<IMediaContent> {

    private EndpointProvider _scheduler;
    /**
     * Holds both the outer callable subscription and the inner fetch subscription. Clearing it
     * disposes them, but the container still accepts subscriptions from later loads.
     */
    private CompositeDisposable _subscriptions;

    public MediaContentLoader(String initialUrl, @NonNull Callback<IMediaContent> callback) {
        super(initialUrl, callback);
        _scheduler = DiscoveryContainer.resolve(EndpointProvider.class);
        _subscriptions = new CompositeDisposable();
    }

    /**
     * Asynchronously loads a paginated group of IMediaContent instances from the specified URL
     * @param url The URL to load the IMediaContent from
     */
    @Override
    protected final void loadUrl(final String url) {
        // The outer stream's value is ignored. It only moves fetchMediaContent onto the request
        // scheduler, and any error thrown there is wrapped and delivered.
        _subscriptions.add(Observable.fromCallable(() -> fetchMediaContent(url))
                .subscribeOn(_scheduler.getProfileRequest())
                .observeOn(_scheduler.getRefreshRequest())
                .subscribe(fetched -> { }, error -> deliverError(new Exception(error))));
    }

    /**
     * Subscribes to the paginated content request for the given URL
     */
    private Boolean fetchMediaContent(String url) throws Exception {
        _subscriptions.add(MyVideosManager.getWatchlistManager()
                .fetchMediaByUrl(url)
                .subscribeOn(_scheduler.getProfileRequest())
                .observeOn(_scheduler.getRefreshRequest())
                .subscribe(this::handleResult, error -> deliverError(new Exception(error))));

        // The returned value only completes the callable; the content itself arrives later through
        // handleResult.
        return true;
    }

    /**
     * Stores the next page URL and delivers the content, leaving out shows, series and specials
     */
    private void handleResult(PaginatedResult result) throws Exception {
        // A missing pagination block sets the next URL to null rather than keeping the previous
        // page's link.
        if (result.getEmbedPagination() != null) {
            setNextUrl(result.getEmbedPagination().getNext());
        } else {
            setNextUrl(null);
        }

        // Example: a page holding an episode, a SHOW and a SERIES delivers a list of one. The raw
        // Iterable and Predicate casts let the untyped result be filtered as IMediaContent.
        deliverList((List<IMediaContent>)
                Stream.of((Iterable) result.getResult())
                .filter((Predicate<IMediaContent>) MediaContentLoader::isNotContainer)
                .collect(Collectors.toList()));
    }

    private static boolean isNotContainer(IMediaContent content) {
        return content.getTypeEnum() != TypeEnum.SHOW
                && content.getTypeEnum() != TypeEnum.SERIES
                && content.getTypeEnum() != TypeEnum.SPECIAL;
    }

    /**
     * Cancels any requests still in progress
     */
    @Override
    public final void cancel() {
        CrashlyticsLogger.logInfo2("cancel");

        if (_subscriptions != null) {
            _subscriptions.clear();
        }
    }
}
