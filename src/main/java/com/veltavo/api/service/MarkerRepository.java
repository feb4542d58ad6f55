package com.veltavo.api.service;

import com.veltavo.models.api.Marker;
import com.veltavo.models.api.PaginatedResult;

import java.util.List;

public interface MarkerRepository {

    b.b.d_2<Boolean> saveMarkers(List<Marker> marker);

    /**
     * Blocking form; getMarkersAsync and getMarkersPage take the same markersUrl.
     */
    List<Marker> getMarkers(String markersUrl);

    b.b.d_2<List<Marker>> getMarkersAsync(String markersUrl);

    b.b.d_2<PaginatedResult<List<Marker>>> getMarkersPage(String markersUrl);
}
