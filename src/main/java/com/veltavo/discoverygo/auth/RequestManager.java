/*
 * Holds one process-wide Volley request queue built over HurlStack. initialize creates it and
 * getInstance returns it, or null until initialize runs; calling initialize again replaces the
 * instance and its queue. addRequest and clearCache both act on that queue.
 */
package com.veltavo.discoverygo.auth;

import android.content.Context;
import android.os.Build;

import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

/**
 * Singleton which sets up the basic request queue and http stack for all http requests.
 */
public class RequestManager {
    private static final String TAG = com.veltavo.discoverygo.util.CrashlyticsLogger.getTag(RequestManager.class);

    private static RequestManager sInstance;

    private final Context mApplicationContext;

    public RequestQueue mContentQueue;

    public static void initialize(Context context) {
        RequestManager.sInstance = new RequestManager(context);
    }

    public static RequestManager getInstance() {
        return sInstance;
    }

    private RequestManager(Context applicationContext) {
        mApplicationContext = applicationContext;
        // The queue is built from getApplicationContext, so it does not keep a passed-in activity,
        // though mApplicationContext keeps the context as given.
        mContentQueue = Volley.newRequestQueue(mApplicationContext.getApplicationContext(), Build.VERSION.SDK_INT >= 19 ? new HurlStack() : new HurlStack() {
            @Override
            public final HttpResponse executeRequest(Request<?> request, Map<String, String> headers) throws IOException, com.android.volley.AuthFailureError {
                try {
                    return super.executeRequest(request, headers);
                } catch (IOException e) {
                    // Below API 19 an I/O failure is reported as a 401 response
                    return new HttpResponse(401, Collections.<Header>emptyList());
                }
            }
        });
    }

    /**
     * Null requests are dropped without any log entry.
     */
    public final void addRequest (Request request) {
        if (request != null) {
            this.mContentQueue.add(request);
        }
    }

    public final void clearCache() {
        // Clears only the queue's response cache; requests already queued keep running.
        this.mContentQueue.getCache().clear();
    }
}
