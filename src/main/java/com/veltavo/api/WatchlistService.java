/*
 * Implements the legacy user-list API for the watch-later list on top of UserScopedService. Every
 * method first checks ServiceConfig.isEnabled. When that is false, it answers with an empty list,
 * an empty page or false without any request. Enabled calls build the user parameter map and query
 * the RelationApi for the GET_WATCHLATER, ADD_WATCHLATER or REMOVE_WATCHLATER relation. Raw
 * entries go to UserContentApi to resolve videos and shows, and counts are reduced to booleans
 * with ResultUtils.toBoolean.
 */
package com.veltavo.api;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.veltavo.ads.ResultUtils;
import com.veltavo.api.service.LegacyUserListApi;
import com.veltavo.api.service.MarkerRepository;
import com.veltavo.api.service.RelationApi;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.api.service.UserContentApi;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.Show;
import com.veltavo.models.api.UserContent;
import com.veltavo.models.api.Video;
import com.veltavo.models.enums.RelEnum;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.IUserContent;
import com.google.common.base.Strings;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class WatchlistService extends UserScopedService implements LegacyUserListApi
{
  private UserContentApi _content;
  private MarkerRepository _markers;

  public WatchlistService( final RelationApi api, final TokenProvider auth, final UserContentApi content, final MarkerRepository markers )
  {
    super(api, auth);
    this._content = content;
    this._markers = markers;
  }

  @Override
  public final <T extends IMediaContent> Collection<T> getItems()
  {
    ArrayList list = new ArrayList();
    if(!this._features.isEnabled()) {
      return list;
    }

    Map<String, Object> params = this.getUserParams();
    // The same raw watch-later entries feed both synchronous lookups, which run one after the
    // other. A null or empty result skips both lookups and returns the empty list.
    List result = (List)this._api.fetchRelatedCached(RelEnum.GET_WATCHLATER, UserContent.CollectionSerializer.class, params, true).getResult();
    if(result != null && result.size() > 0) {
      List<Video> videos = this._content.getUserVideosSync(result);
      List<Show> shows = this._content.getUserShowsSync(result);
      // Videos are appended before shows, so two videos and one show give [v1, v2, s1].
      Stream.of(videos).forEach(VideoListCollector3.create(list));
      Stream.of(shows).forEach(ShowListCollectorAlt.create(list));
    }

    return list;
  }

  @Override
  public final <T extends IMediaContent> Observable<Collection<T>> getItemsAsync()
  {
    List list = new ArrayList();
    if(!this._features.isEnabled()) {
      return Observable.just(list);
    } else {
      Map<String, Object> params = this.getUserParams();
      // The watch-later entries are fetched before the Observable is returned. Only the video and
      // show Observables are combined after that.
      List result = (List)this._api.fetchRelatedCached(RelEnum.GET_WATCHLATER, UserContent.CollectionSerializer.class, params, true).getResult();
      if(result != null && result.size() > 0) {
        // zip pairs a video emission with a show emission and appends both to the one captured
        // list, which it then returns. Every pair and every resubscription adds to that same
        // instance.
        Observable observable = Observable.zip(this._content.getUserVideos(result), this._content.getUserShows(result), (videos, shows) -> {
          Stream.of((List) videos).forEach(VideoListCollector.create(list));
          Stream.of((List) shows).forEach(ShowListCollector3.create(list));
          return list;
        });
        return observable;
      } else {
        return Observable.just(list);
      }
    }
  }

  @Override
  public final <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> observeItems()
  {
    if(!this._features.isEnabled()) {
      ArrayList items = new ArrayList();
      // A disabled service yields one page with no items and null as the second PaginatedResult
      // argument.
      PaginatedResult empty = new PaginatedResult(items,  null);
      return Observable.just(empty);
    } else {
      Map<String, Object> params = this.getUserParams();
      PaginatedResult result = this._api.fetchRelatedCached(RelEnum.GET_WATCHLATER, UserContent.CollectionSerializer.class, params, true);
      // UserContentApi converts the page of raw entries into a page of media items.
      return this._content.toMediaCollection(result);
    }
  }

  @Override
  public final <T extends IMediaContent> Observable<PaginatedResult<Collection<T>>> fetchMediaByUrl(String url)
  {
    if(!this._features.isEnabled()) {
      ArrayList items = new ArrayList();
      PaginatedResult empty = new PaginatedResult(items,  null);
      return Observable.just(empty);
    } else {
      // A null or empty URL falls back to observeItems, which fetches with the user parameters.
      if(Strings.isNullOrEmpty(url)) {
        return this.observeItems();
      }

      // A non-empty URL is fetched as given, without user parameters.
      PaginatedResult result = this._api.fetchByUrl(url, UserContent.CollectionSerializer.class);
      return this._content.toMediaCollection(result);
    }
  }

  @Override
  public final <T extends IUserContent> Boolean containsAll(Collection<T> items)
  {
    if(!this._features.isEnabled()) {
      return Boolean.valueOf(false);
    } else {
      Map<String, Object> params = this.getUserParams();
      // The items travel as a JSON body with the ADD_WATCHLATER relation. The returned count is
      // reduced by ResultUtils.toBoolean.
      String json = UserContent.toJson((Collection) items);
      return ResultUtils.toBoolean(this._api.countRelatedBy(RelEnum.ADD_WATCHLATER, params, json));
    }
  }

  @Override
  public final <T extends IUserContent> Observable<Boolean> containsAllAsync(Collection<T> items)
  {
    if(!this._features.isEnabled()) {
      return Observable.just(Boolean.valueOf(false));
    } else {
      Map<String, Object> params = this.getUserParams();
      String json = UserContent.toJson((Collection) items);
      // Same request as containsAll, but asynchronous, with IntToBooleanMapper converting the
      // emitted count.
      return this._api.countRelatedAsyncBy(RelEnum.ADD_WATCHLATER, params, json).map( IntToBooleanMapper.getInstance() );
    }
  }

  @Override
  public final Boolean containsAny(Collection<String> ids)
  {
    if(!this._features.isEnabled()) {
      return Boolean.valueOf(false);
    } else {
      Map<String, Object> params = this.getUserParams();
      // Ids are joined with commas under the "id" key, so ids a and b become "a,b", and an empty
      // collection gives an empty string. This relies on getUserParams returning a fresh mutable
      // map.
      params.put("id", Stream.of(ids).collect(Collectors.joining(",")));
      return ResultUtils.toBoolean(this._api.countRelated(RelEnum.REMOVE_WATCHLATER, params));
    }
  }

  @Override
  public final Observable<Boolean> containsAnyAsync(Collection<String> ids)
  {
    if(!this._features.isEnabled()) {
      return Observable.just(Boolean.valueOf(false));
    } else {
      Map<String, Object> params = this.getUserParams();
      params.put("id", Stream.of(ids).collect(Collectors.joining(",")));
      // Asynchronous form of containsAny, mapping the emitted count through IntToBooleanMapperAlt.
      return this._api.countRelatedAsync(RelEnum.REMOVE_WATCHLATER, params).map( IntToBooleanMapperAlt.getInstance() );
    }
  }
}
