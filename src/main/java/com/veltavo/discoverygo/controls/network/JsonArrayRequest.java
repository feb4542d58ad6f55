/*
 * Makes a GET request sent with the entitlement token and returns its body parsed as a JSONArray;
 * the called ApiRequest constructor does not use the empty post body.
 */
package com.veltavo.discoverygo.controls.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import org.json.JSONArray;

public final class JsonArrayRequest extends ApiRequest<JSONArray> {

    public JsonArrayRequest(Context context, String url, Response.Listener<JSONArray> successListener, Response.ErrorListener errorListener) {
        // method 0 = GET
        super(context, 0, url, true, "", successListener, errorListener);
    }

    @Override
    public final JSONArray parseResponse(NetworkResponse response) throws Exception {
        // A body that is not a JSON array throws here and becomes a ParseError.
        String json = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
        return new JSONArray(json);
    }

}
