package com.veltavo.api.service;

import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.interfaces.api.IMarker;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.Collection;

/**
 * WatchlistApi represents a user's watchlist content
 * <p>
 * Get the latest version of the user's watchlist either through an asynchronous
 * or synchronous request as desired.
 */
public interface WatchlistApi {

    /**
     * Requests the watchlist asynchronously
     */
    @Deprecated
    <T extends IMediaContent> io.reactivex.Observable<Collection<T>> getContentAsync();

    /**
     * @return the watchlist content
     */
    @Deprecated
    <T extends IMediaContent> Collection<T> getContent();

    <T extends IMediaContent> io.reactivex.Observable<PaginatedResult<Collection<T>>> observeContent();

    /**
     * Plain boolean with no wrapper, unlike the other non-deprecated methods, which return their
     * results wrapped in io.reactivex.Observable.
     */
    boolean isEmpty2();

    <T extends IMediaContent> io.reactivex.Observable<PaginatedResult<Collection<T>>> fetchMediaByUrl(String url);

    <T extends IMarker> io.reactivex.Observable<Boolean> hasMarkers(final Collection<T> userContentList);
}
