/*
 * RxJava Function bound to one repository, for use in Observable.map, that casts each emitted item
 * to a raw PaginatedResult and returns whatever enrichVideosWithShows gives back for it.
 */
package com.veltavo.api;

import io.reactivex.functions.Function;
import com.veltavo.models.api.PaginatedResult;

/**
 * Mapper instance passing paginated results to the repository.
 */
final class PaginatedResultMapper implements Function {
    private final ContentProgressRepository repository;

    private PaginatedResultMapper(final ContentProgressRepository repository) {
        this.repository = repository;
    }

    public static Function of(final ContentProgressRepository repository) {
        return new PaginatedResultMapper(repository);
    }

    @Override
    public Object apply(final Object result) {
        return repository.enrichVideosWithShows((PaginatedResult) result);
    }
}
