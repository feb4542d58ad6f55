package com.veltavo.discoverygo.util;

import b.b.g_2;

import com.veltavo.ads.EndpointProvider;

/**
 * Keeps no state; each getter only forwards to a fixed static call.
 */
public class SchedulerProvider implements EndpointProvider {

    @Override
    public final g_2 getLoginRequest() {
        return b.b.h.a_2.a();
    }

    @Override
    public final g_2 getLogoutRequest() {
        return b.b.h.a_2.c();
    }

    @Override
    public final g_2 getRefreshRequest() {
        return b.b.a.b.a_2.a();
    }

    @Override
    public final g_2 getProfileRequest() {
        return b.b.h.a_2.b();
    }

}
