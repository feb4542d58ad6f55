/*
 * Runs an HTTP request after a delay on the scheduler from EndpointProvider and blocks the calling
 * thread until the request finishes, then returns its response or null. The scheduled task writes
 * the shared _response field and the caller reads it once the latch opens; _lock orders that write
 * after each call's setup. getResponse matches the IDelayedResponse call RetryInterceptor makes
 * between retries.
 */
package com.veltavo.ads;

import io.reactivex.Scheduler;
import io.reactivex.Single;

import com.veltavo.api.service.HttpClient;
import com.veltavo.models.interfaces.http.IDelayedResponse;
import com.veltavo.models.interfaces.http.IHttpRequest;
import com.veltavo.models.interfaces.http.IHttpResponse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DelayedHttpResponse implements IDelayedResponse {

    IHttpResponse _response;

    private final ReentrantLock _lock = new ReentrantLock();

    private CountDownLatch _latch = new CountDownLatch(1);

    private HttpClient _httpService;

    protected EndpointProvider _scheduler;

    public DelayedHttpResponse(final HttpClient httpService, final EndpointProvider scheduler) {
        this._httpService = httpService;
        this._scheduler = scheduler;
    }

    @Override
    public IHttpResponse getResponse(final IHttpRequest request, final long delay) {
        // Cleared first so a value left by an earlier call is not returned by default.
        _response = null;

        try {
            _lock.lock();

            // Each call gets its own latch, so the task releases only this call's wait; _latch
            // only keeps the most recent one.
            final CountDownLatch latch = new CountDownLatch(1);
            _latch = latch;

            final Scheduler scheduler = this._scheduler.getScheduler();

            final Single<Object> delayedResult = Single.create((io.reactivex.SingleOnSubscribe<Object>) emitter -> {
                // The task takes the lock, so it cannot write _response until getResponse has
                // finished setup and released the lock.
                _lock.lock();

                _response = _httpService.execute(request, false);

                // The latch opens before the emitter is signalled, so the caller resumes whether
                // execute returned a response or null.
                latch.countDown();

                _lock.unlock();

                if (_response != null) {
                    emitter.onSuccess((Object)_response);
                } else {
                    emitter.onError((Throwable) new NullPointerException("Delayed response is null."));
                }
            });

            // subscribe to the request only after the delay has passed on the scheduler
            final io.reactivex.Observable timer = io.reactivex.Observable.timer(delay, TimeUnit.MILLISECONDS, scheduler);
            // Errors go to ResponseResetConsumer, which sets _response to null; success needs no
            // handler because the caller reads _response directly.
            delayedResult.delaySubscription(timer).subscribe(NoOpConsumer.getInstance(), ResponseResetConsumer.create(this));

            _lock.unlock();
            // The lock is released before waiting so the task can take it; holding it while the
            // task waits for it on another thread would block both forever.
            latch.await();
        } catch(final InterruptedException e) {
            // If the wait is interrupted, this returns null; the lock has already been released
            // before the wait.
            return null;
        } finally {
            if (_lock.isHeldByCurrentThread()) {
                _lock.unlock();
            }
        }

        return _response;
    }
}
