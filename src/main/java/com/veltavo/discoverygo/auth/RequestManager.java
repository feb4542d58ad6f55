package com.veltavo.discoverygo.auth;

import android.content.Context;
import android.os.Build;

import com.a.a.a.j;
import com.a.a.n;
import com.a.a.o;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHttpResponse;

/**
 * Singleton which sets up the basic request queue and http stack for all http requests.
 */
public class RequestManager {
    private static final String TAG = com.veltavo.discoverygo.util.CrashlyticsLogger.getTag(RequestManager.class);

    private static RequestManager sInstance;

    private final Context mApplicationContext;

    public o mContentQueue;

    /**
     * Must run before getInstance, which returns null until then. Each call replaces the instance
     * and builds a new queue.
     */
    public static void initialize(Context context) {
        RequestManager.sInstance = new RequestManager(context);
    }

    public static RequestManager getInstance() {
        return sInstance;
    }

    private RequestManager(Context applicationContext) {
        mApplicationContext = applicationContext;
        // The overriding stack is used only below API 19. From API 19 on, the plain stack is used
        // and I/O errors propagate.
        mContentQueue = j.a(mApplicationContext.getApplicationContext(), Build.VERSION.SDK_INT >= 19 ? new com.a.a.a.f() : new com.a.a.a.f() {
            @Override
            public final HttpResponse a(n<?> request, Map<String, String> headers) throws IOException, com.a.a.a_2 {
                try {
                    return super.a(request, headers);
                } catch (IOException e) {
                    // Below API 19 an I/O failure is reported as a 401 response
                    return new BasicHttpResponse(new ProtocolVersion("HTTP", 1, 1), 401, e.getMessage());
                }
            }
        });
    }

    /**
     * Null requests are ignored.
     */
    public final void addRequest (n request) {
        if (request != null) {
            this.mContentQueue.a(request);
        }
    }

    public final void clearCache() {
        this.mContentQueue.mCache.b();
    }
}
