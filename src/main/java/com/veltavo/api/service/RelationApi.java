package com.veltavo.api.service;

import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.enums.RelEnum;

import java.util.Map;

/**
 * Every method takes a RelEnum to select the relation, and the same value picks the same relation
 * throughout.
 */
public interface RelationApi {
     int countRelated(RelEnum rel, Map<String, Object> cacheMap);

     int countRelatedBy(RelEnum rel, Map<String, Object> parameters, String ownerId);

     /**
      * Sync variant
      */
     <T> PaginatedResult<T> fetchRelatedSync(RelEnum rel, Class<? extends T> type, Map<String, Object> parameters);

     /**
      * Async variant
      */
     <T> io.reactivex.Observable<PaginatedResult<T>> fetchRelated(RelEnum rel, Class<? extends T> type, Map<String, Object> cacheMap);

     /**
      * @param <T>           model class
      * @param rel           relation type
      * @param type          class to be deserialised
      * @param cacheMap      required fetching params
      * @param headers       request headers
      * @return PaginatedResult
      */
     <T> PaginatedResult<T> fetchRelatedWithHeaders(RelEnum rel, Class<? extends T> type, Map<String, Object> cacheMap, Map<String,
             String> headers);

     /**
      * Sync variant with given cache option
      */
     <T> PaginatedResult<T> fetchRelatedCached(RelEnum rel, Class<? extends T> type, Map<String, Object> parameters, boolean withCracheObservalbe);

     <T> PaginatedResult<T> fetchByUrl(String url, Class<? extends T> type);

     /**
      * Maps a relation to its path string.
      */
     String getRelationPath(RelEnum rel);

     <T> io.reactivex.Observable<PaginatedResult<T>> fetchRelatedAsync(RelEnum rel, Class<? extends T> type, Map<String, Object>
             cacheMap, Map<String, String> headers);

     /**
      * Async counterparts of countRelated and countRelatedBy, returning a wrapped Integer instead
      * of a plain int.
      */
     io.reactivex.Observable<Integer> countRelatedAsync(RelEnum rel, Map<String, Object> cacheMap);

     io.reactivex.Observable<Integer> countRelatedAsyncBy(RelEnum rel, Map<String, Object> parameters, String ownerId);
}
