/*
 * Keeps the user's list of media items, taking it from a remote list API when tracking is enabled
 * and the user is logged in, and otherwise from one JSON-serialized page stored in app
 * preferences. Reads of the remote list go through two short-lived shared Observable caches,
 * created under a lock and dropped by a timer or by clearCache. Writes merge new items into the
 * stored page, with the new items first and duplicates removed. A login-state subscription made in
 * the constructor pushes stored items to the account on login and clears the store on logout. When
 * tracking is off, loading the stored page refetches its videos by their progress markers and
 * rewrites the store.
 */
package com.veltavo.discoverygo.continuewatching;

import android.content.Context;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import io.reactivex.Observable;
import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.EndpointProvider;
import com.veltavo.ads.GsonUtility;
import com.veltavo.api.service.LegacyUserListApi;
import com.veltavo.api.service.ServiceConfig;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.api.service.UserContentApi;
import com.veltavo.api.service.WatchlistApi;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.api.EmbedPagination;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.MediaContent;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.UserContent;
import com.veltavo.models.api.Video;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.IUserContent;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements the same list interface it wraps: mApi is the remote implementation, and each
 * overridden method adds local persistence or caching around the matching mApi call.
 */
public final class MediaContentRepository implements LegacyUserListApi {
    private String TAG = CrashlyticsLogger.getTag(getClass());
    private static final int CACHE_INVALIDATE_AFTER_MS = 300;
    private static final int MAX_ITEMS = Integer.MAX_VALUE;
    /**
     * Replaying remote item list shared by concurrent readers; null means the next read starts a
     * new remote request. A timer or clearCache resets it to null.
     */
    private Observable<Collection<IMediaContent>> _cache;
    private Observable<PaginatedResult<Collection<IMediaContent>>> _cachedPagination;
    /**
     * Only the lazy creation of the two caches happens under this lock; the timers and clearCache
     * reset the fields without taking it.
     */
    private final ReentrantLock _lock = new ReentrantLock();
    private final Condition _condition = _lock.newCondition();
    /**
     * Supplies the schedulers used here: getProfileRequest for the login-state subscription and
     * getLoginRequest for the cache-expiry timers.
     */
    private EndpointProvider _schedulers = DiscoveryContainer.resolve(EndpointProvider.class);
    private ServiceConfig _features = DiscoveryContainer.resolve(ServiceConfig.class);
    private TokenProvider mAuth = DiscoveryContainer.resolve(TokenProvider.class);
    private LegacyUserListApi mApi = DiscoveryContainer.resolve(LegacyUserListApi.class);
    private UserContentApi _content = DiscoveryContainer.resolve(UserContentApi.class);
    /**
     * Filled lazily by getContext from the application context.
     */
    private Context mContext;
    /**
     * Filled lazily by getContinueWatchingCacheManager and used only as the source of progress
     * markers.
     */
    private WatchlistApi mContinueWatchingCacheManager;

    public MediaContentRepository(DiscoveryContainer container) {
        // Each login-state emission runs onSyncRequested on the profile scheduler; an exception
        // from a sync is logged as a warning instead of being thrown out of the subscriber.
        this.mAuth.observeLoggedIn().subscribeOn(this._schedulers.getProfileRequest()).subscribe((loggedIn) -> {
            try {
                this.onSyncRequested(loggedIn);
            } catch (Exception e) {
                CrashlyticsLogger.logWarning("Login state sync failed");
            }
        });
    }

    @Override
    @Deprecated
    public final <T extends IMediaContent> Collection<T> getItems() {
        // Blocks the calling thread until getItemsAsync completes. Each emission replaces what is
        // held so far, so the caller gets the last list emitted.
        Collection<T> append = new ArrayList();
        Stream.of(this.getItemsAsync().blockingIterable()).forEach((result) -> {
            replaceContents(append, (Collection) result);
        });

        return (Collection)append;
    }

    /**
     * Either way, append ends up holding exactly the items of result: an empty append gets them
     * added, a non-empty one is cleared first. Example: append [A, B] with result [C] gives [C]. A
     * null result leaves append as it was.
     */
    private static void replaceContents(Collection append, Collection result) {
        if(append.size() <= 0 && result != null && result.size() >= 0) {
            Stream.of(result).forEach((s) -> {
                addToCollection(append, (IMediaContent) s);
            });
        } else if(result != null && result.size() >= 0) {
            append.clear();
            Stream.of(result).forEach((s) -> {
                appendContent(append, (IMediaContent) s);
            });
        }

    }

    private static void addToCollection(Collection append, IMediaContent p) {
        append.add(p);
    }

    private static void appendContent(Collection append, IMediaContent res) {
        append.add(res);
    }

    @Override
    @Deprecated
    public final <T extends IMediaContent> Observable<Collection<T>> getItemsAsync() {
        // With tracking off and no login, the local list is emitted first and then the
        // cached-content stream; that stream also reads the local store in this case, so two local
        // emissions arrive.
        return !this._features.isTrackingEnabled() && !this.mAuth.isLoggedIn()?Observable.concat(this.getContentFallbackObservable(), this.getCachedContentObservable()):this.getCachedContentObservable();
    }

    @Override
    public final <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> observeItems() {
        // Same choice as getItemsAsync, but the emissions are pages with pagination data.
        return !this._features.isTrackingEnabled() && !this.mAuth.isLoggedIn()?Observable.concat(this.getPaginatedObservable(), this.getCachedPaginationObservable()):this.getCachedPaginationObservable();
    }

    @Override
    public final <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> fetchMediaByUrl(String url) {
        // A null or empty url falls back to observeItems. With tracking on and a login, the page
        // at url comes from the remote API and is merged into the local store; otherwise the local
        // page is returned and url is not used.
        return (Observable<PaginatedResult<Collection<T>>>) (Strings.isNullOrEmpty(url)?this.observeItems():(this._features.isTrackingEnabled() && this.mAuth.isLoggedIn()?this.mApi.fetchMediaByUrl(url).map((s) -> {
            return this.mapPaginatedResultCopy(s);
        }):this.getPaginatedObservable()));
    }

    @Override
    public final <T extends IUserContent> Boolean containsAll(Collection<T> media) {
        // A true remote result clears the stored page and both caches, so the next read goes back
        // to the account. A false result converts the items with getUserMedia and merges them into
        // the stored page. The method returns true in both cases.
        if(this.mApi.containsAll(media)){
            this.clearCache();
        }else {
            this.saveContent(this._content.getUserMedia((List) media));
        }

        return Boolean.valueOf(true);
    }

    @Override
    public final <T extends IUserContent> Observable<Boolean> containsAllAsync(Collection<T> media) {
        // Asynchronous form of containsAll; the clear-or-save step runs for each emitted result.
        return this.mApi.containsAllAsync(media).map((b) -> {
            return this.onUserContentSaved(media, b);
        });
    }

    /**
     * Shared by containsAllAsync; same branches and the same constant true result as containsAll.
     */
    private Boolean onUserContentSaved(Collection media, Boolean b) throws Exception {
        if(b){
            this.clearCache();
        }else {
            this.saveContent(this._content.getUserMedia((List) media));
        }

        return Boolean.valueOf(true);
    }

    @Override
    public final Boolean containsAny(Collection<String> contentIds) {
        // A true remote result clears the local store; a false result removes only the given ids
        // from the stored page. The method returns true in both cases.
        if(this.mApi.containsAny(contentIds)){
            this.clearCache();
        }else {
            this.removeContentById(contentIds);
        }

        return Boolean.valueOf(true);
    }

    @Override
    public final Observable<Boolean> containsAnyAsync(Collection<String> contentIds) {
        return this.mApi.containsAnyAsync(contentIds).map((b) -> {
            return this.onContentIdsRemoved(contentIds, b);
        });
    }

    /**
     * Shared by containsAnyAsync; same branches as containsAny.
     */
    private Boolean onContentIdsRemoved(Collection contentIds, Boolean b) throws Exception {
        if(b){
            this.clearCache();
        }else {
            this.removeContentById(contentIds);
        }

        return Boolean.valueOf(true);
    }

    /**
     * Three cases: tracking on with a login pushes stored items to the account; tracking on
     * without a login clears the store; tracking off only loads the stored page, which in that
     * mode refetches the videos and rewrites the store.
     */
    private void onSyncRequested(Boolean loggedIn) throws Exception {
        if (this._features.isTrackingEnabled()) {
            if (loggedIn) {
                // push the locally stored items to the account after login
                PaginatedResult<ArrayList<MediaContent>> wlContent = this.loadPaginatedFromDisk();
                if (wlContent != null && wlContent.getResult() != null && wlContent.getResult().size() > 0) {
                    // Each stored MediaContent becomes an IUserContent through
                    // UserContent.fromMedia before the push.
                    Collection<IUserContent> watchlistContent = Stream.of(wlContent.getResult()).map((com.annimon.stream.function.Function<MediaContent, IUserContent>) UserContent::fromMedia).toList();
                    // containsAllAsync clears the cache when the account accepts the push, so later
                    // reads come from the account.
                    this.containsAllAsync(watchlistContent)
                            .take(1L)
                            .subscribe((saved) -> { }, (throwable) -> CrashlyticsLogger.logWarning("Watchlist sync failed"));
                }
            } else {
                // On logout the stored page and both caches are dropped, so anonymous reads start
                // empty.
                this.clearCache();
            }
        } else {
            this.loadPaginatedFromDisk();
        }

    }

    /**
     * The preference is written before the fields are reset, so if that write throws, the caches
     * keep their values and false is returned.
     */
    private boolean clearCache() {
        try {
            AppPreferences.setPageableWatchlist(this.getContext(), (String)null);
            this._cache = null;
            this._cachedPagination = null;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Deprecated
    private <T extends IMediaContent> Observable<Collection<T>> getCachedContentObservable() {
        // As for the pagination below, only a logged-in user with tracking on reads the account;
        // everyone else reads the local store.
        if(!this._features.isTrackingEnabled() || !this.mAuth.isLoggedIn())
            return this.getContentFallbackObservable();
        // Holding the lock while checking and creating the cache makes concurrent callers share
        // one remote request rather than each starting its own.
        try {
            this._lock.lock();
            if (this._cache == null) {
                // cache() makes every subscriber within the 300 ms window receive the same remote
                // result; the request itself starts on the first subscription.
                this._cache = this.mApi.getItemsAsync().cache();
                // the shared cache is dropped shortly after it was created
                Observable.timer(300L, TimeUnit.MILLISECONDS, this._schedulers.getLoginRequest()).subscribe((aLong) -> {
                    this.invalidateContentCache(aLong);
                });
            }

            this._condition.signal();
            // Every subscriber's emission is copied into a new list and merged into the local
            // store, so the store follows the account after each read.
            return this._cache.map((collection) -> {
                return this.toContentList(collection);
            });
        } finally {
            this._lock.unlock();
        }

    }

    /**
     * Run by the expiry timer; the next read after it starts a fresh remote request.
     */
    private void invalidateContentCache(Long aLong) throws Exception {
        this._cache = null;
    }

    /**
     * Copies the remote items into a new list and merges it into the stored page. Example: remote
     * [C] with stored [A, B] stores [C, A, B] and returns [C].
     */
    private Collection toContentList(Collection collection) throws Exception {
        List cachedLibrary = new ArrayList();
        Stream.of(collection).forEach((s) -> {
            addToList(cachedLibrary, (IMediaContent) s);
        });
        this.saveContent(cachedLibrary);
        return cachedLibrary;
    }

    private static void addToList(List cachedLibrary, IMediaContent media) {
        cachedLibrary.add(media);
    }

    private <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> getCachedPaginationObservable() {
        // The shared pagination cache is used only when tracking is on and the user is logged in;
        // otherwise the page comes from the local store.
        if (this._features.isTrackingEnabled() && this.mAuth.isLoggedIn()) {
            try {
                this._lock.lock();
                if (this._cachedPagination == null) {
                    // Same lazy shared cache as _cache, but for the paged remote result, with its
                    // own 300 ms expiry timer.
                    this._cachedPagination = this.mApi.observeItems().cache();
                    Observable.timer(300L, TimeUnit.MILLISECONDS, this._schedulers.getLoginRequest()).subscribe((aLong) -> {
                        this.invalidatePaginationCache(aLong);
                    });
                }

                this._condition.signal();
                // Each emitted page is copied and merged into the local store before it reaches
                // the subscriber.
                return this._cachedPagination.map((paginatedResult) -> {
                    return this.mapPaginatedResult(paginatedResult);
                });
            } finally {
                this._lock.unlock();
            }
        } else {
            return this.getPaginatedObservable();
        }
    }

    /**
     * Run by the pagination expiry timer; the next paged read makes a new remote request.
     */
    private void invalidatePaginationCache(Long aLong) throws Exception {
        this._cachedPagination = null;
    }

    /**
     * Builds a new page from a copy of the items and the original pagination data, then merges it
     * into the stored page.
     */
    private PaginatedResult mapPaginatedResult(final PaginatedResult paginatedResult) throws Exception {
        Collection items = new ArrayList();
        Stream.of((Iterable) paginatedResult.getResult()).forEach((s) -> {
            addContent(items, (IMediaContent) s);
        });
        PaginatedResult newResult = new PaginatedResult(items, (EmbedPagination)paginatedResult.getEmbedPagination());
        this.mergeAndSavePaginated(newResult);
        return newResult;
    }

    private static void addContent(Collection items, IMediaContent s) {
        items.add(s);
    }

    /**
     * Same copy-and-merge as mapPaginatedResult, applied to pages fetched by URL.
     */
    private PaginatedResult mapPaginatedResultCopy(final PaginatedResult paginatedResult) throws Exception {
        Collection items = new ArrayList();
        Stream.of((Iterable) paginatedResult.getResult()).forEach((s) -> {
            addMediaContent(items, (IMediaContent) s);
        });
        PaginatedResult newResult = new PaginatedResult(items, (EmbedPagination)paginatedResult.getEmbedPagination());
        this.mergeAndSavePaginated(newResult);
        return newResult;
    }

    private static void addMediaContent(Collection items, IMediaContent s) {
        items.add(s);
    }

    /**
     * Wraps the list in a page with no pagination data, so after a merge the stored page carries
     * no pagination.
     */
    public final void saveContent(List<MediaContent> content) {
        this.mergeAndSavePaginated(new PaginatedResult(content, (EmbedPagination)null));
    }

    /**
     * Example: stored [A, B] with new [C, A] gives [C, A, A, B], then after distinct (by equals)
     * [C, A, B]; pagination comes from the new page. When nothing is stored, the new page is
     * written as it is, without removing duplicates.
     */
    private void mergeAndSavePaginated(PaginatedResult<ArrayList<MediaContent>> watchlistPage) {
        PaginatedResult<ArrayList<MediaContent>> cachedPage = this.loadPaginatedFromDisk();
        if (cachedPage != null && cachedPage.getResult() != null && cachedPage.getResult().size() > 0) {
            List items = new ArrayList();
            items.addAll(watchlistPage.getResult());
            items.addAll(cachedPage.getResult());

            // new items first, duplicates removed
            ArrayList merged = (ArrayList)Stream.of(items).distinct().collect(Collectors.toCollection(ArrayList::new));
            PaginatedResult mergedResult = new PaginatedResult(merged, (EmbedPagination)watchlistPage.getEmbedPagination());
            String serializedResult = GsonUtility.toJson2(mergedResult);
            AppPreferences.setPageableWatchlist(this.getContext(), serializedResult);
        } else {
            String serializedResult = GsonUtility.toJson2(watchlistPage);
            AppPreferences.setPageableWatchlist(this.getContext(), serializedResult);
        }

    }

    /**
     * Example: stored [A, B, C] with ids {B} stores [A, C]; items are matched by getId.
     */
    private void removeContentById(final Collection<String> contentIds) {
        PaginatedResult<ArrayList<MediaContent>> paginatedResult = this.loadPaginatedFromDisk();
        if (paginatedResult != null && paginatedResult.getResult() != null && !paginatedResult.getResult().isEmpty()) {
            Collection updatedCollection = Stream.of(paginatedResult.getResult()).filter((com.annimon.stream.function.Predicate<MediaContent>) (m) -> {
                return !contentIds.contains(m.getId());
            }).toList();
            // Clearing the preference first means the merge below finds no stored page and writes
            // only the filtered list, rather than merging the removed items back in.
            this.clearCache();
            this.mergeAndSavePaginated(new PaginatedResult(new ArrayList(updatedCollection), (EmbedPagination)paginatedResult.getEmbedPagination()));
        } else {
            this.clearCache();
        }

    }

    /**
     * With tracking off this reads through the marker-refetch path; otherwise it copies the stored
     * page's items, giving an empty collection when nothing is stored.
     */
    @Deprecated
    private <T extends IMediaContent> Collection<T> getAllCachedContent() {
        if(!this._features.isTrackingEnabled())
            return this.getFallbackContent();
        Collection result = new ArrayList();
        PaginatedResult<ArrayList<MediaContent>> cachedPage = this.loadPaginatedFromDisk();
        if (cachedPage != null && cachedPage.getResult() != null) {
            Stream.of(cachedPage.getResult()).forEach((t) -> addCachedContent(result, t));
        }

        return result;
    }

    private static void addCachedContent(Collection result, MediaContent t) {
        result.add(t);
    }

    @Deprecated
    private <T extends IMediaContent> Observable<Collection<T>> getContentFallbackObservable() {
        // fromCallable defers the read of the store until subscription, and it runs again for each
        // subscriber.
        if (!this._features.isTrackingEnabled()) {
            return Observable.fromCallable(() -> this.getFallbackContent());
        } else {
            return Observable.fromCallable(this::getAllCachedContent);
        }
    }

    /**
     * With tracking on, returns null when no page is stored; otherwise it parses the JSON and, if
     * the page has items, copies cached progress markers onto its videos.
     */
    private PaginatedResult<ArrayList<MediaContent>> loadPaginatedFromDisk() {
        if (!this._features.isTrackingEnabled()) {
            return this.loadContinueWatchingFromDisk();
        } else {
            String cachedLibrary = AppPreferences.getPageableWatchlist(this.getContext());
            if (cachedLibrary == null) {
                return null;
            } else {
                PaginatedResult typedResult = GsonUtility.fromJson2(MediaContent.PaginatedCollectionSerializer.class, cachedLibrary);
                if (typedResult != null && typedResult.getResult() != null && !((ArrayList)typedResult.getResult()).isEmpty()) {
                    this.updateProgressFromCache((Collection)typedResult.getResult());
                }

                return typedResult;
            }
        }
    }

    private <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> getPaginatedObservable() {
        // With tracking off, the page comes from the marker-refetch path; with it on, from the
        // stored JSON, read at subscription time.
        return !this._features.isTrackingEnabled()?this.getPaginatedFallbackObservable():Observable.fromCallable(() -> {
            return this.buildPaginatedFromDisk();
        });
    }

    /**
     * A missing stored page yields an empty page with null pagination instead of null.
     */
    private PaginatedResult buildPaginatedFromDisk() throws Exception {
        Collection items = new ArrayList();
        PaginatedResult<ArrayList<MediaContent>> cachedPage = this.loadPaginatedFromDisk();
        if (cachedPage == null) {
            return new PaginatedResult(items, (EmbedPagination)null);
        } else {
            Stream.of(cachedPage.getResult()).forEach((s) -> {
                addDiskItem(items, s);
            });
            return new PaginatedResult(items, (EmbedPagination)cachedPage.getEmbedPagination());
        }
    }

    private static void addDiskItem(Collection items, MediaContent s) {
        items.add(s);
    }

    /**
     * Returns null when nothing is stored and an empty page when the stored page is empty or there
     * is no access token. Otherwise it collects the progress markers of the stored Video items,
     * fetches fresh videos for them, copies cached progress onto them and replaces the stored page
     * with the result, with null pagination.
     */
    private PaginatedResult<ArrayList<MediaContent>> loadContinueWatchingFromDisk() {
        List renewedItems = new ArrayList();
        PaginatedResult watchlistPage = new PaginatedResult(new ArrayList(), (EmbedPagination)null);
        String serializedWatchlist = AppPreferences.getPageableWatchlist(this.getContext());
        if (serializedWatchlist == null) {
            return null;
        } else {
            PaginatedResult storedPage = GsonUtility.fromJson2(MediaContent.PaginatedCollectionSerializer.class, serializedWatchlist);
            if (storedPage != null && storedPage.getResult() != null && !((ArrayList)storedPage.getResult()).isEmpty()) {
                // reload the stored videos by their progress markers
                List progressMarkers = new ArrayList();
                // Items that are not Video are skipped, so they are dropped from the rewritten
                // page.
                Stream.of((Iterable) storedPage.getResult())
                        .filter((com.annimon.stream.function.Predicate<MediaContent>) (t) -> t instanceof Video)
                        .map((com.annimon.stream.function.Function<MediaContent, Video>) (t) -> (Video) t)
                        .forEach((com.annimon.stream.function.Consumer<Video>) (v) -> progressMarkers.add((Marker)v.getProgress()));
                // Without an access token the stored page is left unchanged and callers get an
                // empty page.
                if (this.mAuth.getAccessToken() == null) {
                    CrashlyticsLogger.logWarning("Entitlement Token is null!");
                    return watchlistPage;
                } else {
                    // Synchronous call, so this blocks the thread that loads the page.
                    Stream.of(this._content.getMarkerVideosSync(progressMarkers)).forEach((com.annimon.stream.function.Consumer<Video>) renewedItems::add);

                    watchlistPage = new PaginatedResult(renewedItems, (EmbedPagination)null);
                    this.updateProgressFromCache((Collection)watchlistPage.getResult());
                    // mergeAndSavePaginated loads the stored page again, which in this mode comes
                    // back here; clearing the preference first makes that nested load return null,
                    // so the merge writes the renewed list as it is instead of recursing.
                    this.clearCache();
                    this.mergeAndSavePaginated(watchlistPage);

                    return watchlistPage;
                }
            } else {
                return watchlistPage;
            }
        }
    }

    private <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> getPaginatedFallbackObservable() {
        return Observable.fromCallable(() -> {
            return this.buildPaginatedFallback();
        });
    }

    /**
     * Like buildPaginatedFromDisk, but it always uses the marker-refetch path, whatever the
     * tracking setting.
     */
    private PaginatedResult buildPaginatedFallback() throws Exception {
        Collection items = new ArrayList();
        PaginatedResult<ArrayList<MediaContent>> cachedPage = this.loadContinueWatchingFromDisk();
        if (cachedPage == null) {
            return new PaginatedResult(items, (EmbedPagination)null);
        } else {
            Stream.of(cachedPage.getResult()).forEach((s) -> {
                addFallbackItem(items, s);
            });
            return new PaginatedResult(items, (EmbedPagination)cachedPage.getEmbedPagination());
        }
    }

    private static void addFallbackItem(Collection items, MediaContent s) {
        items.add(s);
    }

    @Deprecated
    private <T extends IMediaContent> Collection<T> getFallbackContent() {
        Collection result = new ArrayList();
        PaginatedResult<ArrayList<MediaContent>> cachedPage = this.loadContinueWatchingFromDisk();
        if (cachedPage != null && cachedPage.getResult() != null) {
            Stream.of(cachedPage.getResult()).forEach((t) -> addFallbackMedia(result, t));
        }

        return result;
    }

    private static void addFallbackMedia(Collection result, MediaContent t) {
        result.add(t);
    }

    /**
     * Clears the local store and caches; the argument is not read.
     */
    private void onCleared(Boolean cleared) throws Exception {
        this.clearCache();
    }

    /**
     * Resolves the application context once and keeps it for later calls.
     */
    private Context getContext() {
        if (this.mContext != null) {
            return this.mContext;
        } else {
            this.mContext = DiscoveryApplication.getAppContext();
            return this.mContext;
        }
    }

    /**
     * Resolves the continue-watching manager once and keeps it for later calls.
     */
    private WatchlistApi getContinueWatchingCacheManager() {
        if(this.mContinueWatchingCacheManager != null)
            return this.mContinueWatchingCacheManager;

        this.mContinueWatchingCacheManager = MyVideosManager.getContinueWatchingManager();
        return this.mContinueWatchingCacheManager;
    }

    /**
     * The changes land on the passed objects themselves through setProgress in mergeProgress;
     * non-Video items are left untouched.
     */
    private void updateProgressFromCache(Collection<MediaContent> content) {
        Collection progressCache = this.getContinueWatchingCacheManager().getContent();
        Stream.of(content).filter((com.annimon.stream.function.Predicate<MediaContent>) t -> t instanceof Video)
                .map((com.annimon.stream.function.Function<MediaContent, Video>) t -> this.mergeProgress(progressCache, t))
                .toList();
    }

    /**
     * Matches by getId against the progress cache. Example: a cached Video with progress P for the
     * same id gives the video progress P; a cached match without progress, or no match at all,
     * gives a new zero-position marker. A non-Video match, or a null or empty cache, leaves the
     * video as it was.
     */
    private Video mergeProgress(Collection progressCache, MediaContent content) {
        Video video = (Video)content;
        if (progressCache != null && !progressCache.isEmpty()) {
            com.annimon.stream.Optional cacheContent = Stream.of(progressCache)
                    .filter((com.annimon.stream.function.Predicate<MediaContent>) it -> it.getId().equals(video.getId()))
                    .findFirst();
            if (cacheContent.isPresent()) {
                MediaContent mediaContent = (MediaContent)cacheContent.get();
                if (mediaContent instanceof Video) {
                    Video video1 = (Video)mediaContent;
                    if (video1.getProgress() != null) {
                        video.setProgress((Marker)video1.getProgress());
                    } else {
                        video.setProgress(Marker.fromVideo(video, 0L, (String)null));
                    }
                }
            } else {
                video.setProgress(Marker.fromVideo(video, 0L, (String)null));
            }
        }

        return video;
    }
}
