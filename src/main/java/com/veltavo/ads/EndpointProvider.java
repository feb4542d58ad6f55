package com.veltavo.ads;

import b.b.g_2;

/**
 * Each method returns the g_2 for the call it names.
 */
public interface EndpointProvider {
    g_2 getLoginRequest();
    g_2 getLogoutRequest();
    g_2 getRefreshRequest();
    g_2 getProfileRequest();
}
