package com.veltavo.api;

import com.veltavo.ads.ResultUtils;

/**
 * Stateless, so one shared instance; turns the Integer count into a Boolean through
 * ResultUtils.toBoolean.
 */
final class ContinueWatchingAddMapper implements b.b.d.g
{
    private static final ContinueWatchingAddMapper instance = new ContinueWatchingAddMapper();

    private ContinueWatchingAddMapper() {}

    public static b.b.d.g getInstance() {return instance;}

    @Override
    public final Object apply(Object count) {return ResultUtils.toBoolean((Integer) count);}
}
