package com.veltavo.api.service;

import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.IUserContent;

import java.util.Collection;

/**
 * UserListApi represents the user's list content
 * <p>
 * Get the latest version of the user's UserList either through an asynchronous or synchronous
 * request as desirued.
 */
public interface UserListApi {

    /**
     * Requests the UserList asychronously
     */
    @Deprecated
    <T extends IMediaContent> io.reactivex.Observable<Collection<T>> getItemsAsync();

    /**
     * @return the UserList content
     */
    @Deprecated
    <T extends IMediaContent> Collection<T> getItems();

    /**
     * Asynchronous request if multiple UserList items must be checked
     *
     * @return true if all of the items were found, else false
     */
    <T extends IUserContent> io.reactivex.Observable<Boolean> containsAllAsync(final Collection<T> items);

    <T extends IMediaContent> io.reactivex.Observable<PaginatedResult<Collection<T>>> observeItems();

    <T extends IMediaContent> io.reactivex.Observable<PaginatedResult<Collection<T>>> fetchMediaByUrl(String url);

    /**
     * @param items UserList item to check for in loaded list
     * @return true if all items are present
     */
    <T extends IUserContent> Boolean containsAll(final Collection<T> items);

    /**
     * Takes raw content id strings, whereas containsAll takes IUserContent items.
     */
    @Deprecated
    Boolean containsAny(Collection<String> contentIds);

    /**
     * Non-deprecated form of containsAny, with the same id-string input and the answer wrapped
     * instead of returned directly.
     */
    io.reactivex.Observable<Boolean> containsAnyAsync(Collection<String> ids);

}
