/*
 * Declares marker storage: an asynchronous save that reports a boolean, and reading markers from a
 * URL synchronously, asynchronously, or as one paginated page.
 */
package com.veltavo.api.service;

import com.veltavo.models.api.Marker;
import com.veltavo.models.api.PaginatedResult;

import java.util.List;

public interface MarkerRepository {

    io.reactivex.Observable<Boolean> saveMarkers(List<Marker> marker);

    List<Marker> getMarkers(String markersUrl);

    io.reactivex.Observable<List<Marker>> getMarkersAsync(String markersUrl);

    io.reactivex.Observable<PaginatedResult<List<Marker>>> getMarkersPage(String markersUrl);
}
