/*
 * Issues a Volley request whose JSON body is read into an instance of clazz with Gson. ApiRequest
 * adds the optional entitlement token header and turns any exception thrown here into a
 * ParseError. Both public constructors lead to the private one: a request of any method without
 * params, or a POST with form params. Settings responses get a second pass that copies the
 * affiliates object into a string map.
 */
package com.veltavo.discoverygo.controls.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.veltavo.discoverygo.models.api.Settings;
import com.veltavo.discoverygo.models.api.settings.Entries;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonRequest<T> extends ApiRequest<T> {

    final Class<T> clazz;
    final Gson gson;

    /**
     * Sets clazz and a default Gson for every request; requestBody goes to ApiRequest as request
     * params and may be null.
     */
    private GsonRequest(Context context, int method, String url, boolean useEntitlementToken,
                        Map<String, String> requestBody, Class<T> clazz, Response.Listener<T> successListener,
                        Response.ErrorListener errorListener) {
        super(context, method, url, useEntitlementToken, requestBody, successListener, errorListener);
        this.clazz = clazz;

        GsonBuilder builder = new GsonBuilder();
        gson = builder.create();
    }

    public GsonRequest(Context context, int method, String url, boolean useEntitlementToken,
                       Class<T> clazz, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        this(context, method, url, useEntitlementToken, null, clazz, successListener, errorListener);
    }

    public GsonRequest(Context context, String url, Map<String, String> requestBody, boolean
            useEntitlementToken, Class<T> clazz, Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        // method 1 = POST
        this(context, 1, url, useEntitlementToken, requestBody, clazz, successListener, errorListener);
    }

    @Override
    public T parseResponse(NetworkResponse response) throws Exception {
        String json = new String(response.data,
                com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));

        T retValue = gson.fromJson(json, clazz);
        // Runs only when Gson found affiliates; the same JSON is read again with org.json to copy
        // that object into a key-to-string map, and any JSONException becomes a ParseError.
        if (retValue instanceof Settings) {
            Entries entries = ((Settings) retValue).getEntries();
            if (null != entries.getAffiliates()) {
                JSONObject jsonRootObject = new JSONObject(json);
                JSONObject jsonEntries = jsonRootObject.getJSONObject("entries");
                JSONObject jsonAffiliates = jsonEntries.getJSONObject("affiliates");
                HashMap<String, String> affilliateMap = parseStringMap(jsonAffiliates.toString());
                entries.getAffiliates().setLogoMap(affilliateMap);
            }
        }
        return retValue;
    }


    /**
     * Copies each top-level key with its value as a string, e.g. {"x":"a.png","n":3} gives x→a.png
     * and n→3.
     */
    private static HashMap<String, String> parseStringMap(String json) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        JSONObject object = new JSONObject(json);
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            map.put(key, object.getString(key));
       }
        return map;
    }
}
