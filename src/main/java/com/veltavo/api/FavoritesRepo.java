/*
 * Reads and queries the user's favorites through the relation API and resolves them into shows.
 * Every method starts with the inherited _features check and returns an empty list, an empty page
 * or false when it is off; otherwise it builds user parameters with getUserParams. The listing
 * methods fetch the GET_FAVORITES relation and resolve its UserContent entries through _content:
 * getItems blocks, and getItemsAsync returns an Observable. The contains methods send either a
 * JSON body to ADD_FAVORITES or a comma-joined id parameter to REMOVE_FAVORITES, and turn the
 * returned count into a Boolean.
 */
package com.veltavo.api;

import com.veltavo.api.service.RelationApi;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.api.service.UserContentApi;
import com.veltavo.api.service.UserListApi;
import com.veltavo.ads.ResultUtils;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.UserContent;
import com.veltavo.models.enums.RelEnum;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.IUserContent;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class FavoritesRepo extends UserScopedService implements UserListApi
{
    /**
     * Resolves user content entries into shows and paginated responses into media collections.
     */
    private UserContentApi _content;

    public FavoritesRepo(RelationApi service, TokenProvider authManager, UserContentApi content)
    {
        super(service, authManager);

        _content = content;
    }

    @Override
    public final <T extends IMediaContent> Collection<T> getItems()
    {
        final List<T> videos = new ArrayList<>();

        if(!_features.isEnabled()) {return videos;}

        final Map<String, Object> params = getUserParams();
        // This cached fetch blocks the calling thread; its result holds the user's favorite
        // entries.
        PaginatedResult<List<UserContent>> response = _api.fetchRelatedCached(RelEnum.GET_FAVORITES, UserContent.CollectionSerializer.class, params, true);
        List<UserContent> shows = response.getResult();

        // Null or empty favorites leave the list empty and skip the show lookup.
        if(shows != null && shows.size() > 0)
        {
            // Each item from getUserShowsSync is cast to Show and added, so an item of another
            // type throws ClassCastException.
            com.annimon.stream.Stream.of(_content.getUserShowsSync(shows)).forEach(ShowListCollector2.create(videos));
        }

        return videos;
    }

    @Override
    public final <T extends IMediaContent> io.reactivex.Observable<Collection<T>> getItemsAsync()
    {
        final List<T> videos = new ArrayList<>();

        if(!_features.isEnabled()) {return io.reactivex.Observable.just(videos);}

        final Map<String, Object> params = getUserParams();
        // This fetch is synchronous even in the async method; only getUserShows runs as an
        // Observable.
        PaginatedResult<List<UserContent>> response = _api.fetchRelatedCached(RelEnum.GET_FAVORITES, UserContent.CollectionSerializer.class, params, true);
        List<UserContent> shows = response.getResult();

        if(shows != null && shows.size() > 0)
        {
            // ResolveShowsFunction adds every emitted show to this same list and emits the list
            // itself.
            return _content.getUserShows(shows).map(ResolveShowsFunction.create(videos));
        }

        return io.reactivex.Observable.just(videos);
    }

    @Override
    public final <T extends IMediaContent> io.reactivex.Observable<PaginatedResult<Collection<T>>> observeItems()
    {
        if(!_features.isEnabled()) {return io.reactivex.Observable.just(new PaginatedResult(new ArrayList(), null));}

        final Map<String, Object> params = getUserParams();
        // The untyped response is passed whole to toMediaCollection, which builds the emitted
        // page.
        PaginatedResult response = _api.fetchRelatedCached(RelEnum.GET_FAVORITES, UserContent.CollectionSerializer.class, params, true);

        return _content.toMediaCollection(response);
    }

    @Override
    public final <T extends IMediaContent> io.reactivex.Observable<PaginatedResult<Collection<T>>> fetchMediaByUrl(String url)
    {
        if(!_features.isEnabled()) {return io.reactivex.Observable.just(new PaginatedResult(new ArrayList(), null));}

        // A null or empty url starts again from observeItems; any other url is fetched as given,
        // with no user parameters added.
        if(Strings.isNullOrEmpty(url)) {return observeItems();}

        PaginatedResult response = _api.fetchByUrl(url, UserContent.CollectionSerializer.class);

        return _content.toMediaCollection(response);
    }

    @Override
    public final <T extends IUserContent> Boolean containsAll(Collection<T> list)
    {
        if(!_features.isEnabled()) {return false;}

        final Map<String, Object> params = getUserParams();

        // The list is serialized to JSON and sent as the body of the ADD_FAVORITES relation; the
        // blocking countRelatedBy returns a count that ResultUtils.toBoolean converts.
        String json = UserContent.toJson((Collection) list);

        return ResultUtils.toBoolean(_api.countRelatedBy(RelEnum.ADD_FAVORITES, params, json));
    }

    @Override
    public final <T extends IUserContent> io.reactivex.Observable<Boolean> containsAllAsync(Collection<T> list)
    {
        if(!_features.isEnabled()) {return io.reactivex.Observable.just(false);}

        final Map<String, Object> params = getUserParams();

        String json = UserContent.toJson((Collection) list);

        // Sends the same request as containsAll, but the count arrives on the Observable and
        // FavoritesAddMapper converts it.
        return _api.countRelatedAsyncBy(RelEnum.ADD_FAVORITES, params, json).map(FavoritesAddMapper.getInstance());
    }

    @Override
    public final Boolean containsAny(Collection<String> ids)
    {
        if(!_features.isEnabled()) {return false;}

        final Map<String, Object> params = getUserParams();
        // The ids are joined with commas into one "id" parameter, so ids a and b become "a,b".
        params.put("id", (String) com.annimon.stream.Stream.of(ids).collect(com.annimon.stream.Collectors.joining(",")));

        // REMOVE_FAVORITES is called with parameters only and no body, and its count becomes the
        // Boolean.
        return ResultUtils.toBoolean(_api.countRelated(RelEnum.REMOVE_FAVORITES, params));
    }

    @Override
    public final io.reactivex.Observable<Boolean> containsAnyAsync(Collection<String> ids)
    {
        if(!_features.isEnabled()) {return io.reactivex.Observable.just(false);}

        final Map<String, Object> params = getUserParams();
        params.put("id", (String) com.annimon.stream.Stream.of(ids).collect(com.annimon.stream.Collectors.joining(",")));

        // Asynchronous form of containsAny; FavoritesRemoveMapper converts the emitted count.
        return _api.countRelatedAsync(RelEnum.REMOVE_FAVORITES, params).map(FavoritesRemoveMapper.getInstance());
    }
}
