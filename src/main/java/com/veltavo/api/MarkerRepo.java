package com.veltavo.api;

import com.veltavo.api.service.IWebService;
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
public class MarkerRepo extends UserScopedService2 implements MarkerRepository {

    public MarkerRepo(IWebService service, TokenProvider authManager) {
        super(service, authManager);
    }

    @Override
    public final b.b.d_2<Boolean> saveMarkers(List<Marker> markers) {
        // Features off: false, with no request and no change to the markers.
        if (!_features.isEnabled()) {
            return b.b.d_2.a(false);
        }

        final Map<String, Object> params = getUserParams();

        // Fill in the current user id on markers that have none.
        com.b.a.g.a(markers).a(MarkerUserIdSetter.create(this));

        // Serialized only after the user ids are filled in, so the JSON carries them.
        String json = Marker.toJson(markers);

        return _api.countRelatedAsyncBy(RelEnum.ADD_MARKERS, params, json).b(MarkersAddMapper.getInstance());
    }

    @Override
    public final List<Marker> getMarkers(String showId) {
        // Features off or a null or empty showId give a new empty list without a request.
        if(!_features.isEnabled() || Strings.isNullOrEmpty(showId)) return new ArrayList<>();

        final Map<String, Object> params = getUserParams();
        params.put("id", showId);

        // The blocking read goes through the cache; the async variants below call fetchRelated
        // instead.
        PaginatedResult<List<Marker>> result = _api.fetchRelatedCached(RelEnum.GET_MARKERS, Marker.CollectionSerializer.class, params, true);
        return result.getResult();
    }

    @Override
    public final b.b.d_2<List<Marker>> getMarkersAsync(String showId) {
        if(!_features.isEnabled() || Strings.isNullOrEmpty(showId)) return b.b.d_2.a(new ArrayList<Marker>());

        final Map<String, Object> params = getUserParams();
        params.put("id", showId);

        // Keeps only the marker list and drops the paging data.
        return _api.fetchRelated(RelEnum.GET_MARKERS, Marker.CollectionSerializer.class, params).b(PaginatedResultUnwrapper2.getInstance());
    }

    @Override
    public final b.b.d_2<PaginatedResult<List<Marker>>> getMarkersPage(String showId) {
        if(!_features.isEnabled() || Strings.isNullOrEmpty(showId)) return b.b.d_2.a(new PaginatedResult<List<Marker>>(new ArrayList<Marker>(),null));

        final Map<String, Object> params = getUserParams();
        params.put("id", showId);

        // Returns the whole page for callers that need the paging data.
        return _api.fetchRelated(RelEnum.GET_MARKERS, Marker.CollectionSerializer.class, params);
    }
}
