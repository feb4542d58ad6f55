package com.veltavo.discoverygo.controls.network;

/**
 * One page of a paged answer: its data and the URL of the next page (null on the last page).
 */
public class PagedResponse<T> {
    public final T mResponseData;
    public final String mNextUrl;

    public PagedResponse(T responseData, String nextUrl) {
        mResponseData = responseData;
        mNextUrl = nextUrl;
    }
}
