/*
 * Serves the continue-watching list of videos, either from the user's watchlist on the server or
 * from a JSON copy kept in app preferences. When tracking is enabled and the user is logged in,
 * reads go through watchlistApi. Those reads are shared for a short window through replaying
 * observables guarded by a lock, and each result is merged into the stored JSON. In other states
 * the list is rebuilt from the stored progress markers through userContentApi and written back. A
 * login-state subscription made in the constructor syncs or clears the stored list, and removal
 * sends a finished marker to the server before filtering the stored list.
 */
package com.veltavo.discoverygo.continuewatching;

import android.content.Context;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.ServiceConfig;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.api.service.UserContentApi;
import com.veltavo.api.service.WatchlistApi;
import com.veltavo.ads.EndpointProvider;
import com.veltavo.ads.GsonUtility;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.api.EmbedPagination;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.Video;
import com.veltavo.models.interfaces.api.IMarker;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.google.common.base.Strings;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Extends BaseMyVideos for the continue-watching type and also implements WatchlistApi, so it can
 * stand where the server watchlist API is expected while choosing, per call, between server and
 * local storage.
 */
public final class ContinueWatchingRepository extends BaseMyVideos implements WatchlistApi {
    private static final int MAX_ITEMS = 10;
    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Lifetime of a shared cached observable: 300 ms after a cache is created, a timer on the
     * login-request scheduler sets it back to null, so calls within that window share one server
     * request and later calls start a new one.
     */
    private static final int CACHE_INVALIDATE_AFTER_MS = 300;

    private EndpointProvider endpointProvider;
    private ServiceConfig serviceConfig;
    private TokenProvider tokenProvider;

    private WatchlistApi watchlistApi;

    private UserContentApi userContentApi;

    /**
     * Replaying observables of the latest server reads; they are assigned and nulled only while
     * holding lock.
     */
    private Observable<Collection<IMediaContent>> cache;
    private Observable<PaginatedResult<Collection<IMediaContent>>> cachedPagination;

    /**
     * Guards cache and cachedPagination against the timer callbacks that null them on another
     * thread.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();

    /**
     * Filled lazily by getContext from the application context.
     */
    private Context context;

    public ContinueWatchingRepository(DiscoveryContainer container) {
        super(MyVideosTypeEnum.CONTINUE_WATCHING);
        // Each dependency comes from the static DiscoveryContainer.resolve lookup.
        this.endpointProvider = DiscoveryContainer.resolve(EndpointProvider.class);
        this.serviceConfig = DiscoveryContainer.resolve(ServiceConfig.class);
        this.tokenProvider = DiscoveryContainer.resolve(TokenProvider.class);
        this.watchlistApi = DiscoveryContainer.resolve(WatchlistApi.class);
        this.userContentApi = DiscoveryContainer.resolve(UserContentApi.class);

        // Each login-state emission runs refreshAfterAuth on the profile-request scheduler;
        // exceptions there are caught and logged as warnings, so they never reach the subscription
        // as an error.
        tokenProvider
            .observeLoggedIn()
            .subscribeOn(endpointProvider.getProfileRequest())
            .subscribe(token -> {
                try {
                    refreshAfterAuth(token);
                } catch (Exception ex) {
                    CrashlyticsLogger.logWarning("refreshAfterAuth failed: " + ex.getMessage());
                }
            });
    }

    /**
     * Blocks the calling thread until getContentAsync completes. Each non-empty emission replaces
     * what was gathered before, so the result is the last non-empty collection, or an empty list
     * if none had items. Example: emissions [A,B] then [C] give [C].
     */
    @Override
    @Deprecated
    public <T extends IMediaContent> Collection<T> getContent() {
        final Collection<IMediaContent> contents = new ArrayList<>();
        Stream.of(getContentAsync()
                .blockingIterable())
                .forEach(content -> {
                        copyContents(contents, (Collection<IMediaContent>) content);
                });
        return (Collection<T>) contents;
    }


    /**
     * Copies the contents of the source collection to the target collection, replacing
     * what the target held. Nothing is copied when the source is null or empty.
     */
    private static void copyContents(Collection<IMediaContent> target, Collection<IMediaContent> source) {
        // Both branches leave target holding exactly source's items; the first only skips the
        // clear because target is already empty.
        if(target.size() <= 0 && source != null && !source.isEmpty()) {
            Stream.of(source).forEach(content -> {
                target.add(content);
            });
        }
        else if(source != null && !source.isEmpty()) {
            target.clear();
            Stream.of(source).forEach(content -> {
                target.add(content);
            });
        }
    }

    /**
     * With tracking off and the user logged out, emits twice, first the fallback collection and
     * then getCachedCollection's. In every other state it emits only getCachedCollection, which
     * itself picks server or local.
     */
    @Override
    @Deprecated
    public <T extends IMediaContent> Observable<Collection<T>> getContentAsync() {
        Observable<Collection<T>> firstSource = null;
        Observable<Collection<T>> secondSource = null;
        if(!serviceConfig.isTrackingEnabled() && !tokenProvider.isLoggedIn()) {
            firstSource = getCollectionWithFallback();
            secondSource = getCachedCollection();
            return Observable.concat(firstSource, secondSource);
        }
        return getCachedCollection();
    }

    /**
     * Same choice as getContentAsync but with paginated results: two emissions when tracking is
     * off and the user is logged out, otherwise one from getCachedPagination.
     */
    @Override
    public <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> observeContent() {
        Observable<PaginatedResult<Collection<T>>> firstSource = null;
        Observable<PaginatedResult<Collection<T>>> secondSource = null;
        if(!serviceConfig.isTrackingEnabled() && !tokenProvider.isLoggedIn()) {
            firstSource = getPaginatedWithFallback();
            secondSource = getCachedPagination();
            return Observable.concat(firstSource, secondSource);
        }
        return getCachedPagination();
    }

    /**
     * A null or empty url falls back to observeContent. If tracking is off or the user is logged
     * out, the url is ignored and the local or stored list is returned. Only with both on is the
     * page at url fetched from the server, and copyPaginatedResult merges it into the stored JSON.
     */
    @Override
    public <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> fetchMediaByUrl(String url) {
        if(Strings.isNullOrEmpty(url)) {
            return observeContent();
        }
        else if(!serviceConfig.isTrackingEnabled() || !tokenProvider.isLoggedIn()) {
            return getPaginatedWithFallback();
        }
        return watchlistApi
                .fetchMediaByUrl(url)
                .map(result -> copyPaginatedResult(result));
    }

    /**
     * Sends the markers to the server watchlist and passes the server's answer to onSyncResult,
     * which updates local storage; the emitted value is true on success, not the server's answer.
     */
    @Override
    public <T extends IMarker> Observable<Boolean> hasMarkers(Collection<T> markers) {
        return watchlistApi
                .hasMarkers(markers)
                .map(hasMarkers -> onSyncResult(markers, hasMarkers));
    }


    /**
     * markers must be a List of Marker for the cast below. If the server already holds markers,
     * the local copy is dropped. Otherwise the unfinished markers' videos are fetched synchronously
     * on the calling thread and stored. The result is always true.
     */
    private Boolean onSyncResult(Collection markers, Boolean hasMarkers) throws Exception {
        if(hasMarkers) {
            clearStoredResults();
        }
        else {
            // A finished marker (completion 100, the video was just removed as watched) is not
            // stored again.
            List<Marker> unfinished = Stream.of((List<Marker>) markers)
                    .filter((com.annimon.stream.function.Predicate<Marker>) marker -> marker.getCompletion() < 100)
                    .toList();
            // Blocks until the videos for the unfinished markers are loaded; saveVideos then
            // merges them ahead of the stored list.
            List<Video> videos = userContentApi.getMarkerVideosSync(unfinished);
            saveVideos(videos);
        }
        return true;
    }

    /**
     * Tracking on and logged in: a non-empty stored list has its progress markers synced through
     * hasMarkers, and the first answer leads to onRefreshComplete clearing the stored list.
     * Tracking on and logged out: the stored list is cleared. Tracking off: loadStoredResult goes
     * through loadLocalResult, which refetches and rewrites the list.
     */
    private void refreshAfterAuth(Boolean isLoggedIn) throws Exception {
        if(serviceConfig.isTrackingEnabled()) {
            if(isLoggedIn) {
                PaginatedResult<ArrayList<Video>> result = loadStoredResult();

                if(result != null && result.getResult() != null && result.getResult().size() > 0) {
                    // Video::getProgress supplies each video's marker; take(1) handles only the
                    // first answer.
                    hasMarkers(Stream.of(result.getResult()).map((com.annimon.stream.function.Function<Video, IMarker>) Video::getProgress).toList())
                            .take(1L)
                            .subscribe(hasMarkers -> {
                                onRefreshComplete(hasMarkers);
                            });
                }
            }
            else {
                clearStoredResults();
            }
        }
        else {
            // Reloads and stores the local list again
            loadStoredResult();
        }
    }

    /**
     * Writing null removes the stored JSON; a failing preference write gives false instead of an
     * exception.
     */
    private boolean clearStoredResults() {
        try {
            AppPreferences.setContinueWatching(getContext(), null);
            return true;
        }
        catch(Exception ex) {
            return false;
        }
    }

    /**
     * Removes the video with the given id from the stored results.
     * @param videoId The id for the video being removed.
     */
    public void removeVideoById(String videoId) {
        // Single-id collection so the filter below can use isNotInCollection.
        Collection<String> ids = new ArrayList<>();
        ids.add(videoId);

        // Tracking on and logged in, the list is the server's: a finished marker for the video
        // takes it out there, and the shared result is dropped so the next read asks again.
        if(serviceConfig.isTrackingEnabled() && tokenProvider.isLoggedIn()) {
            Marker finished = new Marker();
            finished.setVideoId(videoId);
            finished.setCompletion(100);
            finished.setUpdated(new DateTime());
            List<Marker> markers = new ArrayList<>();
            markers.add(finished);
            // Blocks until the server answers for the completion-100 marker; the boolean it
            // returns is not used.
            watchlistApi.hasMarkers(markers).subscribeOn(Schedulers.io()).blockingFirst();
            lock.lock();
            try {
                cache = null;
                cachedPagination = null;
            } finally {
                lock.unlock();
            }
        }

        // With tracking off, this load also refetches the list through loadLocalResult and
        // rewrites it before the filter runs.
        PaginatedResult<ArrayList<Video>> result = loadStoredResult();

        if(result != null && result.getResult() != null && !result.getResult().isEmpty()) {
            List<Video> videos = Stream.of(result.getResult())
                    .filter((com.annimon.stream.function.Predicate<Video>) input -> isNotInCollection(ids, input))
                    .toList();

            // Cleared first so savePaginatedResult finds no stored list to merge back in; without
            // this the removed video would return from the old copy.
            clearStoredResults();
            savePaginatedResult(new PaginatedResult<>(new ArrayList<>(videos), (EmbedPagination) result.getEmbedPagination()));
        }
        else {
            clearStoredResults();
        }
    }

    /**
     * Creates an observable that copies the return value from the cache after delegating to
     * watchlistAPI's getContentAsync method. A separate timer clears the cache again shortly
     * after it was created.
     * @param <T> The type of object to be copied.
     * @return The observable collection of mediacontent.
     */
    @Deprecated
    private <T extends IMediaContent> Observable<Collection<T>> getCachedCollection() {
        if(serviceConfig.isTrackingEnabled() && tokenProvider.isLoggedIn()) {
            try {
                lock.lock();
                // Only the first call in a 300 ms window creates the replaying observable and its
                // timer. Example: calls at 0 ms and 120 ms share one server request; a call at 400
                // ms, after the timer has nulled cache, starts a new one.
                if(cache == null) {
                    cache = watchlistApi.getContentAsync().cache();
                    Observable
                        .timer(CACHE_INVALIDATE_AFTER_MS
                                , TimeUnit.MILLISECONDS
                                , endpointProvider.getLoginRequest())
                        .subscribe(l -> {
                            clearCollectionCache(l);
                        });
                }
                condition.signal();
                // The map runs once for each subscriber, so collectContents copies and stores the
                // list once per subscription, not once per request.
                return cache.map(collection -> {
                    return collectContents(collection);
                });
            } finally {
                lock.unlock();
            }
        }
        // Deferred, so getLocalCollection and its refetch run only when subscribed.
        return Observable.fromCallable(() -> {
            return getLocalCollection();
        });
    }

    /**
     * Timer callback; the tick value is ignored. Holding the lock keeps it from nulling cache
     * between getCachedCollection's null check and its return.
     */
    private void clearCollectionCache(Long duration) throws Exception {
        lock.lock();
        try {
            cache = null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Copies the server collection into a new list, merges it ahead of the stored list through
     * saveVideos, and returns the copy.
     */
    private Collection collectContents(Collection<IMediaContent> collection) throws Exception {
        List list = new ArrayList<>();
        Stream.of(collection).forEach(content -> {
            list.add((IMediaContent) content);
        });
        saveVideos(list);
        return list;
    }

    /**
     * Same 300 ms sharing as getCachedCollection, for paginated results; outside
     * tracking-on-and-logged-in it rebuilds from the stored markers on each subscription.
     */
    private <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> getCachedPagination() {
        if(serviceConfig.isTrackingEnabled() && tokenProvider.isLoggedIn()) {
            try {
                lock.lock();
                if(cachedPagination == null) {
                    cachedPagination = watchlistApi.<IMediaContent>observeContent().cache();
                    Observable
                        .timer(CACHE_INVALIDATE_AFTER_MS
                                , TimeUnit.MILLISECONDS
                                , endpointProvider.getLoginRequest())
                        .subscribe(duration -> {
                            clearPaginationCache(duration);
                        });
                }
                condition.signal();
                return cachedPagination.map(result -> {
                    return copyPaginatedMedia(result);
                });
            } finally {
                lock.unlock();
            }
        }
        return getPaginatedFromLocal();
    }

    private void clearPaginationCache(Long duration) throws Exception {
        lock.lock();
        try {
            cachedPagination = null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns a copy of the page that keeps its pagination, after merging the page's items ahead
     * of the stored list.
     */
    private PaginatedResult copyPaginatedMedia(PaginatedResult<Collection<IMediaContent>> paginatedResult) throws Exception {
        Collection collection = new ArrayList<>();
        Stream.of((Iterable<IMediaContent>)paginatedResult.getResult()).forEach(media -> {
            collection.add(media);
        });
        PaginatedResult result =
                new PaginatedResult<>(collection
                    , (EmbedPagination) paginatedResult.getEmbedPagination());
        savePaginatedResult(result);
        return result;
    }

    /**
     * Same copy-and-store as copyPaginatedMedia, applied to the raw result of a fetch by url.
     */
    private PaginatedResult copyPaginatedResult(PaginatedResult paginatedResult) throws Exception {
        Collection collection = new ArrayList<>();
        Stream.of((Iterable<IMediaContent>)paginatedResult.getResult()).forEach(media -> {
            collection.add(media);
        });
        PaginatedResult result =
                new PaginatedResult<>(collection
                        , (EmbedPagination) paginatedResult.getEmbedPagination());
        savePaginatedResult(result);
        return result;
    }

    /**
     * Wraps the list with null pagination; because the merge keeps the new result's pagination, a
     * save through here stores null pagination.
     */
    private void saveVideos(List<Video> videos) {
        PaginatedResult<ArrayList<Video>> result = new PaginatedResult<>(videos, null);
        savePaginatedResult(result);
    }

    /**
     * New videos go first, then the stored ones, and distinct keeps the first occurrence by
     * equals, so a video present in both takes the new copy's place. Example: stored [A,B] and new
     * [B,C] give [B,C,B,A] before distinct and [B,C,A] after.
     */
    private void savePaginatedResult(PaginatedResult<ArrayList<Video>> result) {

        // With tracking off this load itself refetches and rewrites through loadLocalResult, which
        // is why that method clears the store before saving.
        PaginatedResult<ArrayList<Video>> existingResult = loadStoredResult();

        if(existingResult != null && existingResult.getResult() != null && existingResult.getResult().size() > 0) {
            List<Video> videos = new ArrayList<>();
            videos.addAll(result.getResult());
            videos.addAll(existingResult.getResult());


            ArrayList<Video> distinctList = (ArrayList<Video>) Stream.of(videos)
                    .distinct()
                    .collect(Collectors.toCollection(ArrayList::new));

            result = new PaginatedResult<>(distinctList, (EmbedPagination) result.getEmbedPagination());

        }

        // The whole result, pagination included, is written as one JSON string, replacing the
        // previous stored value.
        String paginationJson = GsonUtility.toJson2(result);
        AppPreferences.setContinueWatching(getContext(), paginationJson);
    }

    /**
     * A null video is looked up by an empty id instead of failing.
     */
    private boolean isNotInCollection(Collection<String> ids, Video video) {
        return !ids.contains(video != null ? video.getId() : "");
    }

    /**
     * Tracking off: the list refetched from the stored markers. Tracking on: the stored videos as
     * they are, or an empty collection when nothing is stored.
     */
    @Deprecated
    private <T extends IMediaContent> Collection<T> getCollectionFromVideos() {

        if(!serviceConfig.isTrackingEnabled()) {
            return getLocalCollection();
        }

        Collection<Video> collection = new ArrayList<>();
        PaginatedResult<ArrayList<Video>> paginatedResult = loadStoredResult();

        if(paginatedResult != null && paginatedResult.getResult() != null) {
            Stream.of(paginatedResult.getResult()).forEach(video -> {
                collection.add(video);
            });
        }

        return (Collection<T>)collection;
    }

    /**
     * Both branches defer the load until subscription; tracking decides between the marker refetch
     * and the stored videos.
     */
    @Deprecated
    private <T extends IMediaContent> Observable<Collection<T>> getCollectionWithFallback() {
        if(!serviceConfig.isTrackingEnabled()) {
            return Observable.fromCallable(() -> {
                return getLocalCollection();
            });
        }
        return Observable.fromCallable(() -> {
            return getCollectionFromVideos();
        });
    }

    /**
     * Loads the stored paginated result.
     * @return A paginated result of videos.
     */
    private PaginatedResult<ArrayList<Video>> loadStoredResult() {
        // Tracking off routes to loadLocalResult, which also refetches and rewrites; tracking on
        // only parses the stored JSON and returns null when none is stored.
        if(!serviceConfig.isTrackingEnabled()) {
            return loadLocalResult();
        }
        String json = AppPreferences.getContinueWatching(getContext());
        if(json == null) {
            return null;
        }
        return GsonUtility.fromJson2(
                Video.PaginatedCollectionSerializer.class, json);
    }

    /**
     * Tracking on: the stored JSON without a refetch; tracking off: the list rebuilt from the
     * stored markers.
     */
    private <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> getPaginatedWithFallback() {
        if(!serviceConfig.isTrackingEnabled()) {
            return getPaginatedFromLocal();
        }
        return Observable.fromCallable(() -> {
            return loadPaginatedFromStore();
        });
    }

    /**
     * Nothing stored gives an empty list with null pagination; otherwise a copy of the stored list
     * with its pagination.
     */
    private PaginatedResult loadPaginatedFromStore() throws Exception {
        Collection<Video> videos = new ArrayList<>();
        PaginatedResult<ArrayList<Video>> stored = loadStoredResult();

        if(stored == null) {
            return new PaginatedResult<>(videos, null);
        }

        Stream.of(stored.getResult()).forEach(video -> {
            videos.add(video);
        });
        return new PaginatedResult(videos, (EmbedPagination) stored.getEmbedPagination());
    }

    /**
     * Loads the videos for the stored progress markers and stores them again.
     */
    private PaginatedResult<ArrayList<Video>> loadLocalResult() {
        // Returned when the stored list is empty or does not parse, or when the access token is
        // missing; its list is null, which callers treat as empty.
        PaginatedResult<ArrayList<Video>> result = new PaginatedResult<>(null, null);
        String json = AppPreferences.getContinueWatching(getContext());

        if(json == null) {
            return null;
        }

        PaginatedResult paginatedCollection =
                GsonUtility.fromJson2(Video.PaginatedCollectionSerializer.class, json);

        if(paginatedCollection != null
            && paginatedCollection.getResult() != null
            && !((ArrayList)paginatedCollection.getResult()).isEmpty()) {

            // Each stored video contributes its progress marker, which toMarker casts to Marker.
            List<Marker> markers = Stream.of((Iterable)paginatedCollection.getResult())
                    .map((com.annimon.stream.function.Function<Video, Marker>) ContinueWatchingRepository::toMarker)
                    .toList();

            if(tokenProvider.getAccessToken() == null) {
                CrashlyticsLogger.logWarning("Entitlement Token is null!");
                return result;
            }
            // Blocks the calling thread until the videos arrive; subscribeOn moves only the
            // request onto the io scheduler.
            List<Video> videos = (List<Video>) userContentApi
                    .getMarkerVideos(markers)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .blockingFirst();

            result = new PaginatedResult<>(videos, null);
            // Clearing before saving makes the loadStoredResult call inside savePaginatedResult
            // find no JSON and return null, so it does not start this refetch again and the new
            // videos are stored without merging.
            clearStoredResults();
            savePaginatedResult(result);
        }
        return result;
    }

    private static Marker toMarker(Video video) {
        return (Marker) video.getProgress();
    }

    /**
     * Deferred, so the refetch runs only on subscription, and again for each subscriber.
     */
    private <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> getPaginatedFromLocal() {
        return Observable.fromCallable(() -> {
            return buildLocalPaginated();
        });
    }

    private PaginatedResult buildLocalPaginated() throws Exception {
        Collection collection = new ArrayList<>();
        PaginatedResult<ArrayList<Video>> paginatedLocalResult = loadLocalResult();
        // Nothing stored, or a result without a list (no access token), gives an empty list.
        if(paginatedLocalResult == null || paginatedLocalResult.getResult() == null) {
            return new PaginatedResult<>(collection, null);
        }
        Stream.of(paginatedLocalResult.getResult()).forEach(media -> {
            collection.add(media);
        });
        return new PaginatedResult<>(collection, (EmbedPagination) paginatedLocalResult.getEmbedPagination());
    }

    /**
     * Copies the locally loaded videos to a typed collection.
     * @param <T> the type of the desired collection items.
     * @return The local entries as an IMediaContent collection.
     */
    @Deprecated
    private <T extends IMediaContent> Collection<T> getLocalCollection() {
        Collection<T> collection = new ArrayList<>();
        PaginatedResult<ArrayList<Video>> paginatedLocalResult = loadLocalResult();

        // A missing token or an empty store yields an empty collection.
        if(paginatedLocalResult != null && paginatedLocalResult.getResult() != null) {
            Stream.of(paginatedLocalResult.getResult()).forEach(video -> {
                collection.add((T)video);
            });
        }

        return collection;
    }

    /**
     * Clears the stored list whatever the sync answered; the hasMarkers value is not used.
     */
    private void onRefreshComplete(Boolean hasMarkers) throws Exception {
        clearStoredResults();
    }

    /**
     * Takes the application context once and reuses it on later calls.
     */
    private Context getContext() {
        if(context != null) {
            return context;
        }
        context = DiscoveryApplication.getAppContext();
        return context;
    }

    /**
     * Tracking on and logged in, the user's list on the server decides. Otherwise this reads the
     * preference directly, so unlike loadStoredResult it never triggers a refetch. True when
     * nothing is stored, the JSON parses to null, or the list is empty.
     */
    @Override
    public boolean isEmpty2() {
        if(serviceConfig.isTrackingEnabled() && tokenProvider.isLoggedIn()) {
            return watchlistApi.isEmpty2();
        }
        final String videosJSON = AppPreferences.getContinueWatching(getContext());
        if(videosJSON == null) {
            return true;
        }

        PaginatedResult paginationResult
                = GsonUtility.fromJson2(Video.PaginatedCollectionSerializer.class, videosJSON);

        return paginationResult == null || paginationResult.getResult() == null || ((ArrayList) paginationResult.getResult()).isEmpty();
    }
}
