/*
 * Singleton RxJava mapper that turns the Integer count from MarkerRepo.saveMarkers into a Boolean
 * through ResultUtils.toBoolean.
 */
package com.veltavo.api;

import com.veltavo.ads.ResultUtils;

final class MarkersAddMapper implements io.reactivex.functions.Function
{
    private static final MarkersAddMapper instance = new MarkersAddMapper();

    private MarkersAddMapper() {}

    public static io.reactivex.functions.Function getInstance() {return instance;}

    @Override
    public final Object apply(Object count) {return ResultUtils.toBoolean((Integer) count);}
}
