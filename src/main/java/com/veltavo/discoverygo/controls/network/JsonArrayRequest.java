package com.veltavo.discoverygo.controls.network;

import android.content.Context;

import com.a.a.j;
import com.a.a.p;

import org.json.JSONArray;

public final class JsonArrayRequest extends ApiRequest<JSONArray> {

    /**
     * Always a GET that sends the entitlement token, so it also gets AuthRetryPolicy.
     */
    public JsonArrayRequest(Context context, String url, p.b_2<JSONArray> successListener, p.a_2 errorListener) {
        // method 0 = GET
        super(context, 0, url, true, "", successListener, errorListener);
    }

    /**
     * A body that is not a top-level JSON array throws here, and a() reports the request as
     * failed.
     */
    @Override
    public final JSONArray parseResponse(j response) throws Exception {
        String json = new String(response.data, com.a.a.a.d_2.a(response.headers));
        return new JSONArray(json);
    }

}
