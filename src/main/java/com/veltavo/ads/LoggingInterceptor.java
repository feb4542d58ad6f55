/*
 * Logs each request an OkHttp client sends and the response it gets, with URL, headers, status
 * code and elapsed time. The logger is looked up from the container on the first call and reused
 * after that.
 */
package com.veltavo.ads;

import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.Logger;

import okhttp3.Response;
import okhttp3.Interceptor;
import okhttp3.Request;

import java.io.IOException;
import java.util.Locale;

public final class LoggingInterceptor implements Interceptor {

    private Logger _log;

    /**
     * Any exception while sending is rethrown; any exception while logging the response makes this
     * return null instead of the response.
     */
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        if (_log == null)
            _log = DiscoveryContainer.resolve(Logger.class);
        Response response = null;
        long t1;

        try {
            Request request = chain.request();
            // The clock starts before the request is logged, so the time reported includes that
            // log call and the whole downstream chain.
            t1 = System.nanoTime();
            _log.logInfo(String.format("LoggingInterceptor.intercept: Sending Request %s on connection: %s %n headers: %n %s",
                    request.url(),
                    chain.connection(),
                    request.headers()));
            response = chain.proceed(request);
        }
        catch (Exception e) {
            String.format("LoggingInterceptor.intercept: Error intercepting request %s",
                    chain.request().url());
            _log.logError(e);
            // Send failures are logged and rethrown unchanged, so the caller sees the original
            // exception.
            throw e;
        }

        long t2 = System.nanoTime();
        try {
            // Elapsed nanoseconds are shown as milliseconds with one decimal: 12,345,678 ns prints
            // as 12.3ms.
            _log.logInfo(String.format(Locale.getDefault(), "LoggingInterceptor.intercept: Received response for %s [%s] in %.1fms %n headers: %n %s",
                response.request().url(),
                response.code(),
                (t2 - t1) / 1e6d,
                response.headers()));
        }
        catch (Exception e) {
            String.format("LoggingInterceptor.intercept: Error intercepting request %s",
                    chain.request().url());
            // The response was assigned before this step, so it is still returned after the error
            // is logged.
            _log.logError(e);
        }
        return response;
    }
}
