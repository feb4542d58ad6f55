package com.veltavo.ads;

import io.reactivex.Scheduler;

/**
 * Each method returns the Scheduler for the call it names.
 */
public interface EndpointProvider {
    Scheduler getLoginRequest();
    Scheduler getLogoutRequest();
    Scheduler getRefreshRequest();
    Scheduler getProfileRequest();
    Scheduler getScheduler();
}
