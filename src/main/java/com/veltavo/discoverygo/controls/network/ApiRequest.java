package com.veltavo.discoverygo.controls.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.controls.requests.AuthRetryPolicy;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// extend this class to make a Volley API request
public abstract class ApiRequest<T> extends Request<T> {

    private static final String TAG = "a";
    
    private final Response.Listener<T> mSuccessListener;
    private Map<String, String> mParams;
    private boolean mUseEntitlementToken = false;

    public ApiRequest(Context context, int method, String url, boolean useEntitlementToken, Map<String, String> params,
                      Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mSuccessListener = successListener;
        this.mUseEntitlementToken = useEntitlementToken;

        // Params are copied into the map behind getParams(). A null map leaves mParams unset until getParams()
        // first creates it.
        if(params != null) {
            Iterator<String> keys = params.keySet().iterator();
            while(keys.hasNext()) {
                String key = keys.next();
                getParams().put(key, params.get(key));
            }
        }

        // Only entitlement-token requests get AuthRetryPolicy. All others keep
        // the default retry policy.
        if (mUseEntitlementToken) {
            setRetryPolicy(new AuthRetryPolicy(context));
        }
    }
    public ApiRequest(Context context, int method, String url, boolean useEntitlementToken, String postBody,
                      Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mSuccessListener = successListener;
        this.mUseEntitlementToken = useEntitlementToken;

        if (mUseEntitlementToken) {
            setRetryPolicy(new AuthRetryPolicy(context));
        }
    }

    @Override
    public final Map<String, String> getParams() {
        // Created lazily so the constructor and any later caller of getParams() share the same mutable
        // map.
        if (mParams == null) mParams = new HashMap<>();
        return mParams;
    }

    @Override
    public final Map getHeaders() throws com.android.volley.AuthFailureError {
        super.getHeaders();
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
    public final void deliverError(VolleyError error) {
        // Without a network response there is no body, so only the error's class name and the URL are
        // logged.
        if (error.networkResponse == null) {
            CrashlyticsLogger.logWarning(String.format("VolleyError of type %s occurred for URL: %s", error.getClass().getSimpleName(), getUrl()));
        } else {
            String responseString = new String(error.networkResponse.data);
            CrashlyticsLogger.logWarning(String.format("VolleyError occurred for URL: %s, response: %s", getUrl(),  responseString));
        }
        super.deliverError(error);
    }

    /**
     * Error answers with a body become ApiVolleyErrors, so callers can read the server's error.
     */
    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return volleyError.networkResponse != null ? new ApiVolleyError(volleyError.networkResponse) : volleyError;
    }

    @Override
    public final Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // if we get a 204, don't parse response
            if (response.statusCode == 204) {
                return Response.success(null, null);
            } else {
                return Response.success(parseResponse(response), null);
            }
        } catch (Exception e) {
            // Any exception from parsing, including from parseResponse, is wrapped in ParseError and
            // returned rather than thrown.
            return Response.error(new ParseError(e));
        }
    }

    public abstract T parseResponse(NetworkResponse response) throws Exception;

    @Override
    public final void deliverResponse(final T response) {
        // Every success callback runs on a new thread, not the caller's. Listeners must post to
        // the UI thread themselves before touching views.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mSuccessListener.onResponse(response);
            }
        }).start();
    }

}
