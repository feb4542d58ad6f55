/*
 * Reads the user's continue-watching list through the relation API and resolves its entries into
 * media. Each method first returns an empty or false result when the inherited _features check is
 * off, then builds per-user parameters with getUserParams. Markers from the GET_CONTINUEWATCHING
 * relation are resolved to videos through _content: getContent does this synchronously and
 * getContentAsync returns an Observable. The paginated methods pass the whole response to
 * _content.toMediaCollection. The cached fetch runs on the calling thread in every method except
 * isEmpty2.
 */
package com.veltavo.api;

import com.veltavo.api.service.RelationApi;
import com.veltavo.api.service.MarkerRepository;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.api.service.UserContentApi;
import com.veltavo.api.service.WatchlistApi;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.UserContent;
import com.veltavo.models.enums.RelEnum;
import com.veltavo.models.interfaces.api.IMarker;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ContinueWatchingRepo extends UserScopedService implements WatchlistApi
{
    /**
     * Resolves marker lists and paginated responses into media items.
     */
    private UserContentApi _content;
    private MarkerRepository _markers;

    public ContinueWatchingRepo(RelationApi service, TokenProvider authManager, UserContentApi content, MarkerRepository markers)
    {
        super(service, authManager);

        _content = content;
        _markers = markers;
    }

    @Override
    public final <T extends IMediaContent> Collection<T> getContent()
    {
        final List<T> videos = new ArrayList<>();

        // When the check is off the caller gets this fresh empty list, never null.
        if(!_features.isEnabled()) {return videos;}

        final Map<String, Object> params = getUserParams();
        // The cached fetch returns its result directly, so this method blocks its caller until the
        // response arrives.
        PaginatedResult<List<Marker>> response = _api.fetchRelatedCached(RelEnum.GET_CONTINUEWATCHING, Marker.CollectionSerializer.class, params, true);
        List<Marker> markers = response.getResult();

        // A null or empty marker list skips the content lookup and returns the empty list.
        if(markers != null && markers.size() > 0)
        {
            // Each item from getMarkerVideosSync is cast to Video and appended, so an item of
            // another type throws ClassCastException.
            com.annimon.stream.Stream.of(_content.getMarkerVideosSync(markers)).forEach(VideoListCollector2.create(videos));
        }

        return videos;
    }

    @Override
    public final <T extends IMediaContent> io.reactivex.Observable<Collection<T>> getContentAsync()
    {
        final List<T> videos = new ArrayList<>();

        if(!_features.isEnabled()) {return io.reactivex.Observable.just(videos);}

        final Map<String, Object> params = getUserParams();
        // Only the content lookup is asynchronous; this fetch still blocks the thread that calls
        // getContentAsync.
        PaginatedResult<List<Marker>> response = _api.fetchRelatedCached(RelEnum.GET_CONTINUEWATCHING, Marker.CollectionSerializer.class, params, true);
        List<Marker> markers = response.getResult();

        if(markers != null && markers.size() > 0)
        {
            // ResolveVideosFunction adds each emitted batch to this same list and emits the list,
            // so if getMarkerVideos emits more than once, later batches are added to the earlier
            // ones.
            return _content.getMarkerVideos(markers).map(ResolveVideosFunction.create(videos));
        }

        return io.reactivex.Observable.just(videos);
    }

    @Override
    public final <T extends IMediaContent> io.reactivex.Observable<PaginatedResult<Collection<T>>> observeContent()
    {
        // The disabled case emits one page that holds an empty list and null as its second
        // argument.
        if(!_features.isEnabled()) {return io.reactivex.Observable.just(new PaginatedResult(new ArrayList(), null));}

        final Map<String, Object> params = getUserParams();
        // Unlike getContent, this parses with UserContent.CollectionSerializer and keeps the
        // response untyped, passing it whole to toMediaCollection.
        PaginatedResult response = _api.fetchRelatedCached(RelEnum.GET_CONTINUEWATCHING, UserContent.CollectionSerializer.class, params, true);

        return _content.toMediaCollection(response);
    }

    @Override
    public final <T extends IMediaContent> io.reactivex.Observable<PaginatedResult<Collection<T>>> fetchMediaByUrl(String url)
    {
        if(!_features.isEnabled()) {return io.reactivex.Observable.just(new PaginatedResult(new ArrayList(), null));}

        // A null or empty url falls back to the first page from observeContent.
        if(Strings.isNullOrEmpty(url)) {return observeContent();}

        // No user parameters are added here; the request is made from the url alone.
        PaginatedResult response = _api.fetchByUrl(url, UserContent.CollectionSerializer.class);

        return _content.toMediaCollection(response);
    }

    @Override
    public final <T extends IMarker> io.reactivex.Observable<Boolean> hasMarkers(Collection<T> markers)
    {
        if(!_features.isEnabled()) {return io.reactivex.Observable.just(false);}

        final Map<String, Object> params = getUserParams();

        // The markers are sent as a JSON body against the ADD_MARKERS relation, and
        // ContinueWatchingAddMapper turns the returned count into the Boolean.
        String json = Marker.toJson((Collection) markers);

        return _api.countRelatedAsyncBy(RelEnum.ADD_MARKERS, params, json).map(ContinueWatchingAddMapper.getInstance());
    }

    /**
     * True when the user's continue-watching list holds no entry (or the features check is off).
     * The request runs on an io thread, so a caller on the main thread only waits for it.
     */
    @Override
    public final boolean isEmpty2()
    {
        if(!_features.isEnabled()) {return true;}

        final Map<String, Object> params = getUserParams();
        // fromCallable delays the fetch until blockingFirst subscribes, and subscribeOn runs it on
        // an io scheduler thread. blockingFirst then waits for the single result, and errors from
        // the fetch surface here.
        PaginatedResult<List<Marker>> response = io.reactivex.Observable
                .fromCallable(() -> _api.<List<Marker>>fetchRelatedCached(RelEnum.GET_CONTINUEWATCHING, Marker.CollectionSerializer.class, params, true))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .blockingFirst();
        List<Marker> markers = response.getResult();
        // A null result list counts as empty, the same as an empty one.
        return markers == null || markers.isEmpty();
    }
}
