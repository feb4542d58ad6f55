package com.veltavo.discoverygo.controls.network;

import android.content.Context;

import com.a.a.j;
import com.a.a.l;
import com.a.a.n;
import com.a.a.p;
import com.a.a.u;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.controls.requests.AuthRetryPolicy;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// extend this class to make a Volley API request
public abstract class ApiRequest<T> extends n<T> {

    private static final String TAG = "a";
    
    private final p.b_2<T> mSuccessListener;
    private Map<String, String> mParams;
    private boolean mUseEntitlementToken = false;

    public ApiRequest(Context context, int method, String url, boolean useEntitlementToken, Map<String, String> params,
                      p.b_2<T> successListener, p.a_2 errorListener) {
        super(method, url, errorListener);
        this.mSuccessListener = successListener;
        this.mUseEntitlementToken = useEntitlementToken;

        // Params are copied into the map behind g(). A null map leaves mParams unset until g()
        // first creates it.
        if(params != null) {
            Iterator<String> keys = params.keySet().iterator();
            while(keys.hasNext()) {
                String key = keys.next();
                g().put(key, params.get(key));
            }
        }

        // Only entitlement-token requests get AuthRetryPolicy. All others keep the inherited
        // mRetryPolicy.
        if (mUseEntitlementToken) {
            mRetryPolicy = new AuthRetryPolicy(context);
        }
    }
    public ApiRequest(Context context, int method, String url, boolean useEntitlementToken, String postBody,
                      p.b_2<T> successListener, p.a_2 errorListener) {
        super(method, url, errorListener);
        this.mSuccessListener = successListener;
        this.mUseEntitlementToken = useEntitlementToken;

        if (mUseEntitlementToken) {
            mRetryPolicy = new AuthRetryPolicy(context);
        }
    }

    @Override
    public final Map<String, String> g() {
        // Created lazily so the constructor and any later caller of g() share the same mutable
        // map.
        if (mParams == null) mParams = new HashMap<>();
        return mParams;
    }

    @Override
    public final Map d() throws com.a.a.a_2 {
        super.d();
        // The returned map holds at most the Authorization header.
        Map<String, String> headers = new HashMap<>();
        // inject the entitlement token as a bearer authorization header
        if (mUseEntitlementToken) {
            // With no token the request is still sent, without Authorization. Only a warning is
            // logged.
            if (AuthManager.getInstance().mEntitlementToken == null){
                CrashlyticsLogger.logWarning("Entitlement Token is null!");
            } else {
                // Trimmed so stray whitespace around the access token can't end up inside the
                // header value.
                String authorization = String.format("Bearer %s", AuthManager.getInstance().mEntitlementToken.getAccessToken().trim());
                CrashlyticsLogger.logError("Authorization: Bearer <redacted>");
                headers.put("Authorization", authorization);
            }
        }
        return headers;
    }

    @Override
    public final void b(u error) {
        // Without a network response there is no body, so only the error's class name and b() are
        // logged.
        if (error.networkResponse == null) {
            CrashlyticsLogger.logWarning(String.format("VolleyError of type %s occurred for URL: %s", error.getClass().getSimpleName(), b()));
        } else {
            String responseString = new String(error.networkResponse.data);
            CrashlyticsLogger.logWarning(String.format("VolleyError occurred for URL: %s, response: %s", b(),  responseString));
        }
        super.b(error);
    }

    @Override
    public final p<T> a(j response) {
        try {
            // if we get a 204, don't parse response
            if (response.statusCode == 204) {
                return p.a(null, null);
            } else {
                return p.a(parseResponse(response), null);
            }
        } catch (Exception e) {
            // Any exception from parsing, including from parseResponse, is wrapped in l and
            // returned rather than thrown.
            return p.a(new l(e));
        }
    }

    public abstract T parseResponse(j response) throws Exception;

    @Override
    public final void a(final T response) {
        // Every success callback runs on a new thread, not the caller's. Listeners must post to
        // the UI thread themselves before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mSuccessListener.a(response);
            }
        }).start();
    }

}
