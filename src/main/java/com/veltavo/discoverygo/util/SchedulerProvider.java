package com.veltavo.discoverygo.util;

import io.reactivex.Scheduler;

import com.veltavo.ads.EndpointProvider;

/**
 * Keeps no state; each getter only forwards to a fixed static call.
 */
public class SchedulerProvider implements EndpointProvider {

    @Override
    public final Scheduler getLoginRequest() {
        return io.reactivex.schedulers.Schedulers.computation();
    }

    @Override
    public final Scheduler getLogoutRequest() {
        return io.reactivex.schedulers.Schedulers.newThread();
    }

    @Override
    public final Scheduler getRefreshRequest() {
        return io.reactivex.android.schedulers.AndroidSchedulers.mainThread();
    }

    @Override
    public final Scheduler getProfileRequest() {
        return io.reactivex.schedulers.Schedulers.io();
    }

    /**
     * Runs on the calling thread, so DelayedHttpResponse's delayed request runs while its caller
     * holds the lock and waits.
     */
    @Override
    public final Scheduler getScheduler() {
        return io.reactivex.schedulers.Schedulers.trampoline();
    }

}
