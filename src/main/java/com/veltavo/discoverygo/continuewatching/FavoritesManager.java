/*
 * Keeps the user's favorites in two places: the remote list behind the resolved UserListApi, and a
 * JSON copy in app preferences that stands in when tracking is off or no user is logged in. Reads
 * go through short-lived replaying observables of the remote call, and every remote page that
 * passes through is sorted by name and merged into the local copy. Writes go to the remote API
 * first, and its boolean answer decides whether the local copy is cleared or updated. A
 * login-state subscription made in the constructor pushes stored favorites to the server on login
 * and clears them on logout. One lock guards the two cache fields against the timers that reset
 * them.
 */
package com.veltavo.discoverygo.continuewatching;

import android.content.Context;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import io.reactivex.Observable;
import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.ServiceConfig;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.api.service.UserContentApi;
import com.veltavo.api.service.UserListApi;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.api.EmbedPagination;
import com.veltavo.models.api.MediaContent;
import com.veltavo.models.api.NameContainer;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.UserContent;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.INameContainer;
import com.veltavo.models.interfaces.api.IUserContent;
import com.veltavo.ads.EndpointProvider;
import com.veltavo.ads.GsonUtility;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public final class FavoritesManager implements UserListApi {
    /**
     * Lifetime of each cached remote observable: a timer resets the cache field to null this many
     * milliseconds after it is created, so calls inside that window share one request.
     */
    private final static int CACHE_INVALIDATE_AFTER_MS = 300;
    private static final int MAX_ITEMS = 10;


    /**
     * Held while _cache and _cachedPagination are read or replaced, because the getters and the
     * reset timers run on different threads.
     */
    private final ReentrantLock _lock;
    private final Condition _condition;
    /**
     * Replaying wrapper of the remote request; null means the next getter call starts a new
     * request.
     */
    private Observable<Collection<IMediaContent>> _cache;
    private Observable<PaginatedResult<Collection<IMediaContent>>> _cachedPagination;

    private EndpointProvider _schedulers;
    private Context mContext;
    private ServiceConfig _features;
    private TokenProvider mAuth;
    private UserListApi mApi;
    private UserContentApi mContent;

    /**
     * Every dependency comes from the static DiscoveryContainer.resolve rather than from the sdk
     * argument, so those types must be registered before this runs.
     */
    public FavoritesManager(DiscoveryContainer sdk) {
        _lock = new ReentrantLock();
        _condition = _lock.newCondition();

        _schedulers = DiscoveryContainer.resolve(EndpointProvider.class);
        _features = DiscoveryContainer.resolve(ServiceConfig.class);

        mAuth = DiscoveryContainer.resolve(TokenProvider.class);
        mApi = DiscoveryContainer.resolve(UserListApi.class);
        mContent = DiscoveryContainer.resolve(UserContentApi.class);

        Observable<Boolean> profileObservable = mAuth.observeLoggedIn();
        // Each login-state emission runs pushLocalFavorites; its exceptions are logged as warnings
        // instead of being thrown inside the subscriber.
        profileObservable.subscribeOn(_schedulers.getProfileRequest())
        .subscribe(enabled -> {
            try {
                pushLocalFavorites(enabled);
            } catch (Exception ex) {
                CrashlyticsLogger.logWarning("pushLocalFavorites failed: " + ex.getMessage());
            }
        });
    }

    @Deprecated
    @Override
    public final <T extends IMediaContent> Collection<T> getItems() {
        // Blocks the caller until both the local and the cached observable complete. Each emission
        // replaces the running result, so with tracking on and a user logged in the remote list
        // wins; otherwise both emissions are the same local list.
        final Collection items = new ArrayList();
        Stream.of(getItemsAsync().blockingIterable()).forEach(newItems -> {
            FavoritesManager.syncContents(items, (Collection) newItems);
        });
        return items;
    }

    /**
     * Replaces the contents of items with newItems, and a null newItems leaves items untouched.
     * Example: items [A, B] and newItems [C] leave items as [C].
     */
    private static void syncContents(Collection items, Collection newItems) {
        if (items.size() <= 0 && newItems != null && newItems.size() >= 0) {

            Stream.of(newItems).forEach(i -> {
                FavoritesManager.addContent(items, (IMediaContent) i);
            });
            return;
        }

        if (newItems == null || newItems.size() < 0) {
            return;
        }

        items.clear();
        Stream.of(newItems).forEach(i -> {
            FavoritesManager.appendContent(items, (IMediaContent) i);
        });
    }


    private static void addContent(Collection items, IMediaContent item) {
        items.add(item);
    }

    private static void appendContent(Collection items, IMediaContent item) {
        items.add(item);
    }

    @Deprecated
    @Override
    public final <T extends IMediaContent> Observable<Collection<T>> getItemsAsync() {
        // The local copy is emitted first, then the remote list, or the local one again when the
        // remote path is not taken.
        return Observable.concat(getLocalMediaObservable(), getCachedMedia());
    }

    @Override
    public final <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> observeItems() {
        // With tracking off and no login, getCachedPagination also falls back to the local page,
        // so subscribers receive the local page twice.
        if(!_features.isTrackingEnabled() && !mAuth.isLoggedIn()) {
            return Observable.concat(
                    getLocalPaginationObservable(),
                    getCachedPagination());
        }

        return getCachedPagination();
    }

    @Override
    public final <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> fetchMediaByUrl(String url) {
        if (Strings.isNullOrEmpty(url)) {
            return observeItems();
        }

        // A page is fetched by URL only with tracking enabled and a user logged in; otherwise the
        // stored local page is returned whatever the url is. mergePage sorts the fetched page and
        // hands it to saveLocalResult.
        if(!_features.isTrackingEnabled() || !mAuth.isLoggedIn()) {
            return getLocalPaginationObservable();
        }

        return mApi.fetchMediaByUrl(url)
                .map(result -> mergePage(result));
    }

    @Override
    public final <T extends IUserContent> Boolean containsAll(Collection<T> items) {
        // When the remote call reports true and tracking is enabled, the local copy is dropped;
        // otherwise the items are converted to media and merged into it. The method returns true
        // whatever the remote answer was.
        boolean syncLocalStore = mApi.containsAll(items);
        if (syncLocalStore && _features.isTrackingEnabled()) {
            clearLocalStore();
        } else {
            saveLocalItems(mContent.getUserMedia((List) items));
        }

        return true;
    }

    @Override
    public final <T extends IUserContent> Observable<Boolean> containsAllAsync(final Collection<T> items) {
        // Same branching as containsAll, run when the remote observable emits, so nothing reaches
        // the server or the store until someone subscribes.
        return mApi.containsAllAsync(items)
                .map(syncLocalStore -> {
                    if (syncLocalStore && _features.isTrackingEnabled()) {
                        clearLocalStore();
                    } else {
                        saveLocalItems(mContent.getUserMedia((List) items));
                    }
                    return true;
                });
    }

    @Override
    public final Boolean containsAny(Collection<String> items) {
        // The string items are ids; on the local branch, stored entries with those ids are
        // removed.
        boolean clearLocalStore = mApi.containsAny(items);
        if (clearLocalStore && _features.isTrackingEnabled()) {
            clearLocalStore();
        } else {
            removeLocalItems(items);
        }

        return true;
    }

    @Override
    public final Observable<Boolean> containsAnyAsync(final Collection<String> items) {
        return mApi.containsAnyAsync(items)
                .map(clearLocalStore -> {
                    if (clearLocalStore && _features.isTrackingEnabled()) {
                        clearLocalStore();
                    } else {
                        removeLocalItems(items);
                    }
                    return true;
                });
    }

    /**
     * With tracking disabled, the login state is ignored and the local store is left as it is.
     */
    private void pushLocalFavorites(Boolean enabled) throws Exception {
        if (!_features.isTrackingEnabled()) {
            readLocalResult();
            return;
        }

        if (enabled) {
            PaginatedResult<ArrayList<MediaContent>> local = readLocalResult();
            // Only a non-empty stored list is pushed. Only the first remote answer is taken, and
            // onSyncComplete then clears the local store whatever that answer was.
            if (local != null && local.getResult() != null && local.getResult().size() > 0) {
                 containsAllAsync(
                     Stream.of(local.getResult())
                             .map((com.annimon.stream.function.Function<MediaContent, IUserContent>) UserContent::fromMedia)
                             .toList())
                 .take(1L)
                 .subscribe(result -> {
                     onSyncComplete(result);
                 });
            }
        } else {
            clearLocalStore();
        }
    }

    private boolean clearLocalStore() {
        try {
            // Failures of the preference write are swallowed and reported as false; no caller in
            // this class reads the result.
            AppPreferences.setFavorites(getContext(), (String) null);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Deprecated
    private <T extends IMediaContent> Observable<Collection<T>> getCachedMedia() {
        // The null check and the assignment happen under the lock, so callers within the window
        // share one remote request instead of starting several.
        if(_features.isTrackingEnabled() && mAuth.isLoggedIn()) {
            try {
                _lock.lock();
                if (_cache == null) {
                    Observable<Collection<IMediaContent>> result = mApi.getItemsAsync();

                    // cache() replays the single remote result to every subscriber until the timer
                    // below drops it. The map runs once per subscriber, so each one gets its own
                    // copied list.
                    _cache = result.cache();

                    // forget the cached request shortly after it was made
                    Observable.timer(CACHE_INVALIDATE_AFTER_MS, TimeUnit.MILLISECONDS, _schedulers.getLoginRequest())
                            .subscribe(o -> {
                                clearMediaCache(o);
                            });
                }

                _condition.signal();
                return _cache
                        .map(mediaContents -> toMediaList(mediaContents));
            } finally {
                _lock.unlock();
            }
        }

        // With tracking off or no user logged in, the local copy is read instead.
        return getLocalMediaObservable();
    }

    private void clearMediaCache(Long o) throws Exception {
        try {
            _lock.lock();
            _cache = null;
        } finally {
            _lock.unlock();
        }
    }

    /**
     * Copies the remote items into a new list and passes it to saveLocalItems before returning it.
     */
    private <T extends IMediaContent> Collection toMediaList(final Collection<T> content) throws Exception {
        final List<MediaContent> list = new ArrayList<MediaContent>();
        Stream.of(content).forEach(i -> {
            addToList(list, i);
        });

        // save locally
        saveLocalItems(list);

        return list;
    }

    private static void addToList(List list, IMediaContent i) {
        list.add(i);
    }

    private <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> getCachedPagination() {
        if(_features.isTrackingEnabled() && mAuth.isLoggedIn()) {
            try {
                _lock.lock();
                // Same share-then-expire scheme as _cache, applied to the paginated remote
                // request.
                if (_cachedPagination == null) {
                    Observable<PaginatedResult<Collection<IMediaContent>>> result = mApi.observeItems();

                    _cachedPagination = result.cache();

                    // forget the cached request shortly after it was made
                    Observable.timer(CACHE_INVALIDATE_AFTER_MS, TimeUnit.MILLISECONDS, _schedulers.getLoginRequest())
                            .subscribe(o -> {
                                clearPaginationCache(o);
                            });
                }

                _condition.signal();
                return _cachedPagination
                        .map(collectionPaginatedResult -> copyPaginated(collectionPaginatedResult));
            } finally {
                _lock.unlock();
            }
        }

        // With tracking off or no user logged in, the stored page is read instead.
        return getLocalPaginationObservable();
    }

    private void clearPaginationCache(Long o) throws Exception {
        try {
            _lock.lock();
            _cachedPagination = null;
        } finally {
            _lock.unlock();
        }
    }

    /**
     * Returns a copy sorted by name that keeps the source pagination, and passes it to
     * saveLocalResult. Example: [Zoo, Ant] becomes [Ant, Zoo].
     */
    private <T extends IMediaContent> PaginatedResult copyPaginated(PaginatedResult<Collection<T>> collectionPaginatedResult) throws Exception {
        final Collection<T> items = new ArrayList<T>();

        Stream.of(collectionPaginatedResult.getResult())
                .sortBy(INameContainer::getName)
                .forEach(i -> {
                    addPaginatedItem(items, i);
                });

        PaginatedResult result = new PaginatedResult<Collection<T>>(items,
                (EmbedPagination) collectionPaginatedResult.getEmbedPagination());

        // save locally
        saveLocalResult(result);

        return result;
    }

    private static void addPaginatedItem(Collection items, IMediaContent i) {
        items.add(i);
    }

    /**
     * Sorts the fetched page the same way as copyPaginated, keeps its pagination and passes the
     * result to saveLocalResult.
     */
    private <T extends IMediaContent> PaginatedResult mergePage(PaginatedResult<Collection<T>> page) throws Exception {
        final Collection items =  new ArrayList<T>();
        Stream.of(page.getResult())
                .sortBy(INameContainer::getName)
                .forEach(i -> {
                    addMergedItem(items, i);
                });

        PaginatedResult result = new PaginatedResult<Collection<T>>(items,
                (EmbedPagination) page.getEmbedPagination());

        // save locally
        saveLocalResult(result);

        return result;
    }

    private static void addMergedItem(Collection items, IMediaContent i) {
        items.add(i);
    }

    private void saveLocalItems(List<MediaContent> items) {
        // Items saved this way carry no pagination, so a merge in saveLocalResult stores a null
        // pagination.
        PaginatedResult<ArrayList<MediaContent>> result = new PaginatedResult<ArrayList<MediaContent>>(items, null);
        saveLocalResult(result);
    }

    /**
     * Writes nothing while tracking is on and a user is logged in, because the server holds the
     * list then. Otherwise new items go ahead of the stored ones, duplicates are dropped through
     * MediaContent equality and the list is sorted by name. Example: stored [B, C] plus new [A, B]
     * becomes [A, B, C]. An empty store receives the items unchanged.
     */
    private void saveLocalResult(PaginatedResult<ArrayList<MediaContent>> items) {
        if (_features.isTrackingEnabled() && mAuth.isLoggedIn()) {
            return;
        }

        PaginatedResult<ArrayList<MediaContent>> local = readLocalResult();
        if (local != null && local.getResult() != null && local.getResult().size() > 0) {
            List<MediaContent> result = new ArrayList<MediaContent>();
            result.addAll(items.getResult());
            result.addAll(local.getResult());

            List<MediaContent> finalResult = Stream
                    .of(result)
                    .distinct()
                    .sortBy(INameContainer::getName)
                    .collect(Collectors.toCollection(ArrayList::new));

            PaginatedResult<ArrayList<MediaContent>> finalItems =
                    new PaginatedResult<>((ArrayList<MediaContent>) finalResult,
                            (EmbedPagination) items.getEmbedPagination());

            String json = GsonUtility.toJson2(finalItems);
            AppPreferences.setFavorites(getContext(), json);
        } else {
            String json = GsonUtility.toJson2(items);
            AppPreferences.setFavorites(getContext(), json);
        }
    }


    /**
     * Keeps the stored entries whose id is not in items and sorts them. The store is cleared
     * before saving, so saveLocalResult takes its plain-write branch and does not merge the
     * removed entries back in. While tracking is on and a user is logged in, saveLocalResult
     * writes nothing and the store stays cleared.
     */
    private void removeLocalItems(final Collection<String> items) {
        PaginatedResult<ArrayList<MediaContent>> local = readLocalResult();
        if (local != null && local.getResult() != null && !local.getResult().isEmpty()) {

            List<MediaContent> newItems = Stream.of(local.getResult())
                    .filter((com.annimon.stream.function.Predicate<MediaContent>) item -> notContained(items, item))
                    .sortBy(NameContainer::getName)
                    .toList();

            clearLocalStore();
            PaginatedResult<ArrayList<MediaContent>> finalItems =
                    new PaginatedResult<ArrayList<MediaContent>>(new ArrayList<MediaContent>(newItems),
                            (EmbedPagination) local.getEmbedPagination());
            saveLocalResult(finalItems);
        } else {
            clearLocalStore();
        }
    }

    private static boolean notContained(Collection items, MediaContent item) {
        // items holds ids, so the comparison is against the entry's id and not the entry itself.
        return !items.contains(item.getId());
    }

    @Deprecated
    private <T extends IMediaContent> Collection<T> getLocalMedia() {
        // Returns the stored items sorted by name, or an empty list when nothing is stored.
        final List<T> items = new ArrayList<T>();
        PaginatedResult<ArrayList<MediaContent>> local = readLocalResult();
        if (local != null && local.getResult() != null) {
            Stream.of(local.getResult())
                    .sortBy(INameContainer::getName)
                    .forEach(item -> {
                        addLocalItem(items, item);
                    });
        }

        return items;
    }

    private static void addLocalItem(List items, MediaContent item) {
        items.add(item);
    }

    @Deprecated
    private <T extends IMediaContent> Observable<Collection<T>> getLocalMediaObservable() {
        // fromCallable delays the preference read until subscription, so each subscriber rereads
        // the current store.
        return Observable.fromCallable(() -> getLocalMedia());
    }

    /**
     * Returns null when no JSON is stored; otherwise the text is parsed with the
     * paginated-collection serializer of MediaContent.
     */
    private PaginatedResult<ArrayList<MediaContent>> readLocalResult() {
        final String json = AppPreferences.getFavorites(getContext());
        if (json == null) {
            return null;
        }

        return (PaginatedResult<ArrayList<MediaContent>>)GsonUtility.fromJson2(
                MediaContent.PaginatedCollectionSerializer.class, json);
    }

    private <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> getLocalPaginationObservable() {
        return Observable.fromCallable(() -> readLocalPagination());
    }

    private <T extends IMediaContent> PaginatedResult readLocalPagination() throws Exception {
        final Collection<T> items = new ArrayList<T>();

        PaginatedResult<ArrayList<MediaContent>> local = readLocalResult();
        if ( local == null) {
            // Nothing stored yields an empty page with no pagination instead of null.
            return new PaginatedResult<Collection<T>>(items, null);
        }

        Stream.of(local.getResult())
                .sortBy(INameContainer::getName)
                .forEach(item -> {
                    addLocalContent(items, item);
                });

        return new PaginatedResult<Collection<T>>(items, (EmbedPagination) local.getEmbedPagination());
    }

    private static void addLocalContent(Collection items, MediaContent item) {
        items.add(item);
    }

    /**
     * Runs after a login push, whatever the result, so the favorites are left only on the server.
     */
    private void onSyncComplete(Boolean result) throws Exception {
        clearLocalStore();
    }

    /**
     * The application context is fetched on first use and kept for later calls.
     */
    private Context getContext() {
        if (mContext != null) {
            return mContext;
        }

        mContext = DiscoveryApplication.getAppContext();

        return mContext;
    }
}
