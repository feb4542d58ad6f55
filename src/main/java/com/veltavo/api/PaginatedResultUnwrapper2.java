/*
 * Singleton RxJava mapper that casts each item to PaginatedResult and emits only its result,
 * dropping the page wrapper; MarkerRepo.getMarkersAsync uses it.
 */
package com.veltavo.api;

import com.veltavo.models.api.PaginatedResult;

final class PaginatedResultUnwrapper2 implements io.reactivex.functions.Function
{
    private static final PaginatedResultUnwrapper2 instance = new PaginatedResultUnwrapper2();

    private PaginatedResultUnwrapper2() {}

    public static io.reactivex.functions.Function getInstance() {return instance;}

    @Override
    public final Object apply(Object markerResponse) {return ((PaginatedResult) markerResponse).getResult();}
}
