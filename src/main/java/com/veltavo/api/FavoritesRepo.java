package com.veltavo.api;

import com.veltavo.api.service.IWebService;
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

/**
 * Favorites for the current user. When the features check is off, every method returns an empty
 * result or false without calling the service.
 */
public class FavoritesRepo extends UserScopedService2 implements UserListApi
{
    private UserContentApi _content;

    public FavoritesRepo(IWebService service, TokenProvider authManager, UserContentApi content)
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
        PaginatedResult<List<UserContent>> response = _api.fetchRelatedCached(RelEnum.GET_FAVORITES, UserContent.CollectionSerializer.class, params, true);
        List<UserContent> shows = response.getResult();

        // Null or empty favorites skip the show lookup and return the empty list.
        if(shows != null && shows.size() > 0)
        {
            com.b.a.g.a(_content.getUserShowsSync(shows)).a(ShowListCollector2.create(videos));
        }

        return videos;
    }

    @Override
    public final <T extends IMediaContent> b.b.d_2<Collection<T>> getItemsAsync()
    {
        final List<T> videos = new ArrayList<>();

        if(!_features.isEnabled()) {return b.b.d_2.a(videos);}

        final Map<String, Object> params = getUserParams();
        PaginatedResult<List<UserContent>> response = _api.fetchRelatedCached(RelEnum.GET_FAVORITES, UserContent.CollectionSerializer.class, params, true);
        List<UserContent> shows = response.getResult();

        if(shows != null && shows.size() > 0)
        {
            // ResolveShowsFunction fills and returns the list created above, not a new one.
            return _content.getUserShows(shows).b(ResolveShowsFunction.create(videos));
        }

        return b.b.d_2.a(videos);
    }

    @Override
    public final <T extends IMediaContent> b.b.d_2<PaginatedResult<Collection<T>>> observeItems()
    {
        if(!_features.isEnabled()) {return b.b.d_2.a(new PaginatedResult(new ArrayList(), null));}

        final Map<String, Object> params = getUserParams();
        // Passes the whole page on, so callers keep the paging data.
        PaginatedResult response = _api.fetchRelatedCached(RelEnum.GET_FAVORITES, UserContent.CollectionSerializer.class, params, true);

        return _content.toMediaCollection(response);
    }

    @Override
    public final <T extends IMediaContent> b.b.d_2<PaginatedResult<Collection<T>>> fetchMediaByUrl(String url)
    {
        if(!_features.isEnabled()) {return b.b.d_2.a(new PaginatedResult(new ArrayList(), null));}

        // A null or empty url falls back to the first page from observeItems.
        if(Strings.isNullOrEmpty(url)) {return observeItems();}

        PaginatedResult response = _api.fetchByUrl(url, UserContent.CollectionSerializer.class);

        return _content.toMediaCollection(response);
    }

    @Override
    public final <T extends IUserContent> Boolean containsAll(Collection<T> list)
    {
        if(!_features.isEnabled()) {return false;}

        final Map<String, Object> params = getUserParams();

        // The items go out as JSON to the ADD_FAVORITES relation; the returned count decides the
        // result.
        String json = UserContent.toJson((Collection) list);

        return ResultUtils.toBoolean(_api.countRelatedBy(RelEnum.ADD_FAVORITES, params, json));
    }

    @Override
    public final <T extends IUserContent> b.b.d_2<Boolean> containsAllAsync(Collection<T> list)
    {
        if(!_features.isEnabled()) {return b.b.d_2.a(false);}

        final Map<String, Object> params = getUserParams();

        // Same request as containsAll, but the count is mapped to a Boolean once it arrives.
        String json = UserContent.toJson((Collection) list);

        return _api.countRelatedAsyncBy(RelEnum.ADD_FAVORITES, params, json).b(FavoritesAddMapper.getInstance());
    }

    @Override
    public final Boolean containsAny(Collection<String> ids)
    {
        if(!_features.isEnabled()) {return false;}

        final Map<String, Object> params = getUserParams();
        // All ids travel as one String under the "id" parameter.
        params.put("id", (String) com.b.a.g.a(ids).a(com.b.a.b_2.a(",")));

        // The count from REMOVE_FAVORITES is turned into a Boolean.
        return ResultUtils.toBoolean(_api.countRelated(RelEnum.REMOVE_FAVORITES, params));
    }

    @Override
    public final b.b.d_2<Boolean> containsAnyAsync(Collection<String> ids)
    {
        if(!_features.isEnabled()) {return b.b.d_2.a(false);}

        final Map<String, Object> params = getUserParams();
        params.put("id", (String) com.b.a.g.a(ids).a(com.b.a.b_2.a(",")));

        return _api.countRelatedAsync(RelEnum.REMOVE_FAVORITES, params).b(FavoritesRemoveMapper.getInstance());
    }
}
