/*
 * Loads pages of Video instances from a starting URL supplied by the caller through
 * ContentFetcher.getVideosByHref2, following the same flow as the show loaders. Each success
 * passes the next URL to setNextUrl and then the page's list to deliverList, while errors and
 * cancellation are forwarded.
 */
package com.veltavo.discoverygo.controls.loaders;

import android.content.Context;

import androidx.annotation.NonNull;

import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.api.ContentFetcher;
import com.veltavo.discoverygo.api.base.TaskCallback;

import java.util.List;

public final class VideosLoader extends PaginatedLoader<Video> {
    /**
     * Created lazily in loadUrl. cancel cancels its requests and sets it to null, so a later load
     * builds a new fetcher.
     */
    private ContentFetcher mVideosTask;

    public VideosLoader(String initialUrl, @NonNull Callback<Video> callback) {
        super(initialUrl, callback);
    }

    /**
     * Cancels any requests still in progress
     */
    @Override
    public final void cancel() {
        if (mVideosTask != null) {
            mVideosTask.cancelRequests();
            mVideosTask = null;
        }
    }

    /**
     * Asynchronously loads a paginated group of Video instances from the specified URL
     * @param url The URL to load the Videos from
     */
    @Override
    protected final void loadUrl(String url) {
        Context context = getContext();
        // A null context skips the request entirely and leaves the callback uncalled.
        if (context == null) {
            return;
        }


        if (mVideosTask == null) {
            mVideosTask = new ContentFetcher();
        }

                mVideosTask.getVideosByHref2(context, url, new TaskCallback<PagedResponse<List<Video>>>() {
                    @Override
                    public final void onSuccess(PagedResponse<List<Video>> data) {
                        // The URL is recorded before the list is delivered, so it is current by
                        // the time the callback runs.
                        setNextUrl(data.mNextUrl);
                        deliverList(data.mResponseData);
                    }
                    @Override
                    public final void onError(Exception e) {deliverError(e);}
                    @Override
                    public final void onCancelled() {
                        deliverCancel();
                    }
                });
            }
}
