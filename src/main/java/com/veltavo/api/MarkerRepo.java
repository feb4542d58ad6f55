/*
 * Stores and loads the user's playback markers through the relation API. Each method returns an
 * empty or false result when the inherited _features check is off, and the read methods do the
 * same when showId is null or empty. saveMarkers fills in missing user ids, sends the markers as
 * JSON to ADD_MARKERS and maps the count to a Boolean. The read methods pass showId as the "id"
 * parameter of GET_MARKERS: getMarkers makes a blocking cached call, and the other two return
 * Observables.
 */
package com.veltavo.api;

import com.veltavo.api.service.RelationApi;
import com.veltavo.api.service.MarkerRepository;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.enums.RelEnum;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Saves and retrieves markers for the current service user.
 */
public class MarkerRepo extends UserScopedService implements MarkerRepository {

    public MarkerRepo(RelationApi service, TokenProvider authManager) {
        super(service, authManager);
    }

    @Override
    public final io.reactivex.Observable<Boolean> saveMarkers(List<Marker> markers) {
        if (!_features.isEnabled()) {
            return io.reactivex.Observable.just(false);
        }

        final Map<String, Object> params = getUserParams();

        // Fill in the current user id on markers that have none.
        com.annimon.stream.Stream.of(markers).forEach(MarkerUserIdSetter.create(this));

        String json = Marker.toJson(markers);

        return _api.countRelatedAsyncBy(RelEnum.ADD_MARKERS, params, json).map(MarkersAddMapper.getInstance());
    }

    @Override
    public final List<Marker> getMarkers(String showId) {
        if(!_features.isEnabled() || Strings.isNullOrEmpty(showId)) return new ArrayList<>();

        final Map<String, Object> params = getUserParams();
        params.put("id", showId);

        PaginatedResult<List<Marker>> result = _api.fetchRelatedCached(RelEnum.GET_MARKERS, Marker.CollectionSerializer.class, params, true);
        // The list is returned exactly as the response holds it; no empty-list substitute is made
        // here.
        return result.getResult();
    }

    @Override
    public final io.reactivex.Observable<List<Marker>> getMarkersAsync(String showId) {
        if(!_features.isEnabled() || Strings.isNullOrEmpty(showId)) return io.reactivex.Observable.just(new ArrayList<Marker>());

        final Map<String, Object> params = getUserParams();
        params.put("id", showId);

        // This fetch is not cached; PaginatedResultUnwrapper2 strips the page wrapper so that only
        // the marker list is emitted.
        return _api.fetchRelated(RelEnum.GET_MARKERS, Marker.CollectionSerializer.class, params).map(PaginatedResultUnwrapper2.getInstance());
    }

    @Override
    public final io.reactivex.Observable<PaginatedResult<List<Marker>>> getMarkersPage(String showId) {
        if(!_features.isEnabled() || Strings.isNullOrEmpty(showId)) return io.reactivex.Observable.just(new PaginatedResult<List<Marker>>(new ArrayList<Marker>(),null));

        final Map<String, Object> params = getUserParams();
        params.put("id", showId);

        // Sends the same request as getMarkersAsync but keeps the page wrapper.
        return _api.fetchRelated(RelEnum.GET_MARKERS, Marker.CollectionSerializer.class, params);
    }
}
