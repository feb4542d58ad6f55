package com.veltavo.ads;

import b.b.g_2;
import b.b.h_2;

import com.veltavo.api.service.HttpClient;
import com.veltavo.models.interfaces.http.IDelayedResponse;
import com.veltavo.models.interfaces.http.IHttpRequest;
import com.veltavo.models.interfaces.http.IHttpResponse;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs a request once, after a delay, on the scheduler from EndpointProvider, and blocks the
 * caller until the request has run.
 */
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
        // Cleared first so that a response from an earlier call is not returned.
        _response = null;

        try {
            _lock.lock();

            final g_2 scheduler = this._scheduler.getScheduler();

            final h_2<Object> delayedResult = h_2.a((b.b.k<Object>) emitter -> {
                _lock.lock();

                _response = _httpService.execute(request, false);

                // countDown happens before the emitter is signalled, so the waiting caller can
                // return before onSuccess or onError runs.
                _latch.countDown();

                _lock.unlock();

                if (_response != null) {
                    emitter.a((Object)_response);
                } else {
                    // A null result from execute goes down the error path, where
                    // ResponseResetConsumer sets _response back to null.
                    emitter.a((Throwable) new NullPointerException("Delayed response is null."));
                }
            });

            // subscribe to the request only after the delay has passed on the scheduler
            final b.b.d_2 timer = b.b.d_2.a(delay, TimeUnit.MILLISECONDS, scheduler);
            b.b.e.b.b_2.a(timer, "other is null");
            final h_2 delayedSubscription = b.b.g.a_2.a(new b.b.e.e.b.b_2(delayedResult, timer));
            final b.b.d.f onSuccess = NoOpConsumer.getInstance();
            final b.b.d.f onError = ResponseResetConsumer.create(this);
            b.b.e.b.b_2.a(onSuccess, "onSuccess is null");
            b.b.e.b.b_2.a(onError, "onError is null");
            delayedSubscription.a(new b.b.e.d.g(onSuccess, onError));

            _latch.await();
        } catch(final InterruptedException e) {
            // If the wait is interrupted, this returns null; the finally block still releases the
            // lock.
            return null;
        } finally {
            _lock.unlock();
        }

        return _response;
    }
}
