/*
 * Base of the paginators: it keeps the start URL, the next page URL and the listener, and turns
 * scroll events into page loads. begin loads the initial URL. Subclasses implement loadUrl, and
 * their responses call setNextUrl before one of the deliver methods. loadNextUrl loads the stored
 * next URL and is usually triggered by the EndlessScrollListener that scrollListener builds. The
 * class also acts as its own IEmbedPagination and exposes the stored next URL through getNext.
 */
package com.veltavo.discoverygo.controls.loaders;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.discoverygo.controls.endless.EndlessScrollListener;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.api.EmbedPagination;
import com.veltavo.models.interfaces.api.IEmbedPagination;
import com.veltavo.models.interfaces.api.IPageable;

import java.util.List;

public abstract class PaginatedLoader<T> extends EmbedPagination implements IEmbedPagination, IPageable {
    /**
     * One listener per layout manager. scrollListener replaces it when a different layout manager
     * is passed in.
     */
    private EndlessScrollListener mOnScrollListener;
    /**
     * Null means no further page. Writes in this class go through setNextUrl, so here it is either
     * null or non-blank.
     */
    String mNextUrl;
    @NonNull
    private final Callback<T> mPaginationListener;
    private String mInitialUrl;
    final String TAG = CrashlyticsLogger.getTag(this.getClass());



    public PaginatedLoader(String initialUrl, @NonNull Callback<T> paginationListener) {
        this.mPaginationListener = paginationListener;
        this.mInitialUrl = initialUrl;
        this.mNextUrl = null;
    }


    public final EndlessScrollListener scrollListener(RecyclerView.LayoutManager layoutManager) {
        // A listener bound to a different, non-null layout manager is reset and replaced. One
        // whose layout manager is null is reused as it is.
        if ((mOnScrollListener != null) && (this.mOnScrollListener.mLayoutManager != null) && (this.mOnScrollListener.mLayoutManager != layoutManager)) {
            cancelScrollListener();
            this.mOnScrollListener = null;
        }
        if (mOnScrollListener == null) {
            mOnScrollListener = new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore() {
                    // Scrolling near the end loads the stored next URL, or reports onNoNextUrl
                    // when there is none.
                    loadNextUrl();
                }
                };
        }
        return mOnScrollListener;
    }


    public final void cancelScrollListener() {
        if (this.mOnScrollListener != null) {
            this.mOnScrollListener.resetState();
        }
    }


    /**
     * Returns this so the call can be chained after construction.
     */
    public final PaginatedLoader begin() {
        CrashlyticsLogger.logInfo2("begin(): " + getInitialUrl());
        loadUrl(getInitialUrl());
        return this;
    }


    public final void loadNextUrl() {
        CrashlyticsLogger.logInfo2("loadNextUrl(): " + this.mNextUrl);
        // mNextUrl is null before the first response, so calling this before begin only reports
        // onNoNextUrl.
        if (this.mNextUrl != null) {
            loadUrl(this.mNextUrl);
        } else {
            this.mPaginationListener.onNoNextUrl();
        }
        // Cleared after loadUrl returns, so a second onLoadMore before the response arrives finds
        // null and reports onNoNextUrl instead of requesting the same page again. A next URL set
        // before loadUrl returns would be lost.
        setNextUrl(null);
    }

    protected abstract void loadUrl(String url);

    public abstract void cancel();

    protected final Context getContext() {
        return this.mPaginationListener.getContext();
    }


    public String getInitialUrl() {
        return this.mInitialUrl;
    }

    public final void setNextUrl(String url) {
        // Null or blank input clears the value; anything else is stored untrimmed. For example, "
        // " stores null, while " p2 " stores " p2 ".
        this.mNextUrl = ((url == null) || (url.trim().isEmpty())) ? null : url;
    }

    protected final void deliverItem(T item) {
        // Each deliver method drops the call when getContext returns null, so nothing reaches a
        // listener that has lost its context.
        if (getContext() != null) {
            this.mPaginationListener.onSuccess2(item);
        }
    }

    protected final void deliverList(List<T> list) {
        if (getContext() != null) {
            this.mPaginationListener.onSuccessList(list);
        }
    }

    protected final void deliverError(Exception exception) {
        if (getContext() != null) {
            this.mPaginationListener.onFailure(exception);
        }
    }

    protected final void deliverCancel() {
        if (getContext() != null) {
            this.mPaginationListener.onCancelled();
        }
    }

    @Override
    public void setNext(String nextUrl) {
        // The superclass keeps the raw value, while mNextUrl keeps the normalized one. getNext
        // below reads only mNextUrl, so a blank value passed in reads back as null.
        setNextUrl(nextUrl);
        super.setNext(nextUrl);
    }

    @Override
    public IEmbedPagination getEmbedPagination() {
        // The loader itself serves as the pagination object, so getNext reflects the live next
        // URL.
        return this;
    }

    @Override
    public String getNext() {
        return mNextUrl;
    }
}
