package com.veltavo.api.service;

import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.IUserContent;

import java.util.Collection;

/**
 * LegacyUserListApi represents the user's list content
 * <p>
 * Get the latest version of the user's UserList either through an asynchronous or synchronous
 * request as desirued.
 */
public interface LegacyUserListApi {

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
    @Deprecated
    <T extends IUserContent> Boolean containsAll(final Collection<T> items);

    /**
     * Here containsAll is deprecated too, unlike in UserListApi; containsAny takes raw content id
     * strings.
     */
    @Deprecated
    Boolean containsAny(Collection<String> contentIds);

    /**
     * Non-deprecated form of containsAny, with the same id strings and the answer wrapped instead
     * of returned directly.
     */
    io.reactivex.Observable<Boolean> containsAnyAsync(Collection<String> ids);

}
