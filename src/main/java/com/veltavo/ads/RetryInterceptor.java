/*
 * An OkHttp interceptor that retries a request while it gets no response or a status of 500 or
 * above, waiting longer between tries until a time budget read from configuration runs out. Each
 * wait and retried call goes through an IDelayedResponse resolved from DiscoveryContainer, and a
 * null result counts as another failure. The last response is returned even if it is still 500 or
 * above, and an IOException is thrown when none was received.
 */
package com.veltavo.ads;

import com.veltavo.DiscoveryContainer;
import com.veltavo.models.enums.IntConfigurationKey;
import com.veltavo.models.http.OkHttpRequest;
import com.veltavo.models.http.OkHttpResponse;
import com.veltavo.models.interfaces.http.IDelayedResponse;
import com.veltavo.models.interfaces.http.IHttpRequest;
import com.veltavo.models.interfaces.http.IHttpResponse;
import com.google.common.base.Stopwatch;

import okhttp3.Response;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

public final class RetryInterceptor implements okhttp3.Interceptor {

    public static final long FIRST_DELAY_IN_MILLISECONDS = 1000;

    private static final long MAXIMUM_DELAY_IN_SECONDS = 8;

    /**
     * Not used by intercept, which keeps its own delay for each call.
     */
    private long _currentDelayInSeconds = 0;

    @Override
    public final Response intercept(final okhttp3.Interceptor.Chain chain) throws IOException {
        final IHttpRequest<okhttp3.Request> request = new OkHttpRequest(chain.request());

        IHttpResponse response = null;

        try {
            response = new OkHttpResponse(chain.proceed(request.unwrap()));
        } catch (final NullPointerException | SocketTimeoutException e) {
            // no response; handled by the retry loop below
        } catch (final InterruptedIOException e) {
            // If the call is interrupted, the exception is passed on and no retry is made.
            throw e;
        }

        // Only a missing response or a status of 500 or above starts retrying; 4xx and other codes
        // are returned as they are.
        if (response == null || response.getCode() >= 500) {
            // The budget is measured from this point, so time spent on the first attempt is not
            // counted against it.
            final long timeout = DiscoveryContainer.resolve(ConfigurationSource.class).getInt(IntConfigurationKey.DEFAULT_API_TIMEOUT_IN_MS);
            final Stopwatch stopwatch = Stopwatch.createStarted();

            DiscoveryContainer.getApiClient().logInfo(
                    String.format(
                            "RetryInterceptor.retryRequest: request failed %s [%s]",
                            request.url(),
                            (response == null ? "no_response" : response.getCode())
                    )
            );

            // Local to this call and shadowing the field, so calls running at the same time on one
            // interceptor keep separate delays.
            long _currentDelayInSeconds = 0;
            boolean done = false;

            while ((response == null || response.getCode() >= 500) && !done) {
                if (_currentDelayInSeconds < 1) { // no delay yet: start with the first delay
                    _currentDelayInSeconds = TimeUnit.SECONDS.convert(FIRST_DELAY_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
                } else {
                    // Doubles the delay as 2^(log2(d)+1), rounded, so delays run 1, 2, 4, 8
                    // seconds and then stay at 8 after the cap.
                    _currentDelayInSeconds = Math.round(Math.pow(2, (Math.log10(_currentDelayInSeconds) / Math.log10(2)) + 1));
                }

                if (_currentDelayInSeconds > MAXIMUM_DELAY_IN_SECONDS) {
                    _currentDelayInSeconds = MAXIMUM_DELAY_IN_SECONDS;
                }

                final long delay = TimeUnit.MILLISECONDS.convert(_currentDelayInSeconds, TimeUnit.SECONDS);

                // The loop ends before any wait that would pass the budget. Example: budget 5000
                // ms, 1200 ms elapsed: 1200+1000 < 5000 so it waits 1 s and retries; if 3300 ms
                // have then elapsed, 3300+2000 >= 5000 ends the loop without another try.
                done = stopwatch.elapsed(TimeUnit.MILLISECONDS) + delay >= timeout;

                if (!done) {
                    if(response != null) {
                        // The previous failed response is closed before it is replaced, releasing
                        // its body.
                        response.close();
                    }

                    DiscoveryContainer.getApiClient().logInfo(
                            String.format(
                                    "RetryInterceptor.retryRequest: retrying %s after %d. %d elapsed out of %d",
                                    request.url().toString(),
                                    delay,
                                    stopwatch.elapsed(TimeUnit.MILLISECONDS),
                                    timeout
                            )
                    );

                    final IDelayedResponse delayedHttpResponse = DiscoveryContainer.resolve(IDelayedResponse.class);

                    if (delayedHttpResponse != null) {
                        // A null from getResponse leaves response null and the loop tries again
                        // with a longer delay; with no IDelayedResponse registered, the loop only
                        // grows the delay until the budget check ends it.
                        response = delayedHttpResponse.getResponse(request, delay);
                    }
                }
            }
        }

        // With no response left, throwing IOException reports the failed call to OkHttp instead of
        // returning null.
        if (response == null) {
            throw new IOException("RetryInterceptor: no response for " + request.url());
        }

        // The OkHttp Response held inside the wrapper is handed back down the chain.
        return (Response)response.unwrap();
    }
}
