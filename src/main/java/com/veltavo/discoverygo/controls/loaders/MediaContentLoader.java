package com.veltavo.discoverygo.controls.loaders;

import androidx.annotation.NonNull;

import com.veltavo.ServiceLocator;
import com.veltavo.core.rx.SchedulerProvider;
import com.veltavo.discoverygo.callbacks.Callback;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.List;

/**
 * Loads media content pages through the watchlist manager and drops shows, series and specials
 * from each page.
 */
public final class MediaContentLoader extends PaginatedLoader<IMediaContent> {

    private SchedulerProvider _scheduler;
    /**
     * Created once in the constructor. cancel() acts on it but never sets it to null.
     */
    private b.b.b.a_2 _subscriptions;

    public MediaContentLoader(String initialUrl, @NonNull Callback<IMediaContent> callback) {
        super(initialUrl, callback);
        // The scheduler is looked up once, when the loader is built.
        _scheduler = ServiceLocator.get(SchedulerProvider.class);
        _subscriptions = new b.b.b.a_2();
    }

    /**
     * Asynchronously loads a paginated group of IMediaContent instances from the specified URL
     * @param url The URL to load the IMediaContent from
     */
    @Override
    protected final void loadUrl(final String url) {
        _subscriptions.a(b.b.d_2.a(() -> fetchMediaContent(url))
                .b(_scheduler.io())
                .a(_scheduler.ui())
                .b());
    }

    /**
     * Subscribes to the paginated content request for the given URL
     */
    private Boolean fetchMediaContent(String url) throws Exception {
        // The content reaches the callback through handleResult, not through this method's return
        // value, which is always true.
        MyVideosManager.getWatchlistManager()
                .getContentByHref(url)
                .b(_scheduler.io())
                .a(_scheduler.ui())
                .a(this::handleResult);

        return true;
    }

    /**
     * Stores the next page URL and delivers the content, leaving out shows, series and specials
     */
    private void handleResult(PaginatedResult result) throws Exception {
        // A result with no pagination block is treated as the last page, and the null next URL
        // ends paging.
        if (result.getEmbedPagination() != null) {
            setNextUrl(result.getEmbedPagination().getNext());
        } else {
            setNextUrl(null);
        }

        // Because of the filtering, a page may deliver fewer items than the response held, or
        // none.
        deliverList((List<IMediaContent>)
                com.b.a.g.a((Iterable) result.getResult())
                .a((com.b.a.a.d_2<IMediaContent>) MediaContentLoader::isNotContainer)
                .a(com.b.a.b_2.a()));
    }

    /**
     * A null type is not equal to any of the three, so it counts as not a container and is kept.
     */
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
            _subscriptions.b();
        }
    }
}
