package com.veltavo.ads;

import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.Logger;

import d.ab;
import d.u;
import d.z;

import java.io.IOException;
import java.util.Locale;

public final class LoggingInterceptor implements u {

    private Logger _log;

    /**
     * Any exception while sending, or while logging the response, makes this return null instead
     * of the response.
     */
    @Override
    public final ab a(u.a_2 chain) throws IOException {
        // The logger is resolved on the first call and reused afterwards.
        if (_log == null)
            _log = DiscoveryContainer.resolve(Logger.class);
        ab response = null;
        long t1;

        try {
            z request = chain.a();
            // Timing starts after the request is logged, so the elapsed value covers only the
            // send.
            t1 = System.nanoTime();
            _log.logInfo(String.format("LoggingInterceptor.intercept: Sending Request %s on connection: %s %n headers: %n %s",
                    request.a(),
                    chain.b(),
                    request.c()));
            response = chain.a(request);
        }
        catch (Exception e) {
            String.format("LoggingInterceptor.intercept: Error intercepting request %s",
                    chain.a().a());
            _log.logError(e);
            return null;
        }

        long t2 = System.nanoTime();
        try {
            _log.logInfo(String.format(Locale.getDefault(), "LoggingInterceptor.intercept: Received response for %s [%s] in %.1fms %n headers: %n %s",
                response.a().a(),
                response.b(),
                (t2 - t1) / 1e6d,
                response.e()));
        }
        catch (Exception e) {
            String.format("LoggingInterceptor.intercept: Error intercepting request %s",
                    chain.a().a());
            _log.logError(e);
            return null;
        }
        return response;
    }
}
