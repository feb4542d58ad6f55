/*
 * Singleton RxJava mapper that turns the Integer count from ContinueWatchingRepo.hasMarkers into a
 * Boolean through ResultUtils.toBoolean.
 */
package com.veltavo.api;

import com.veltavo.ads.ResultUtils;

final class ContinueWatchingAddMapper implements io.reactivex.functions.Function
{
    private static final ContinueWatchingAddMapper instance = new ContinueWatchingAddMapper();

    private ContinueWatchingAddMapper() {}

    public static io.reactivex.functions.Function getInstance() {return instance;}

    @Override
    public final Object apply(Object count) {return ResultUtils.toBoolean((Integer) count);}
}
