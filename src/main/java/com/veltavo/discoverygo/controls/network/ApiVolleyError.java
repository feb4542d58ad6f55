/*
 * Wraps a Volley error response and reads its body as a JSON Error model, decoding the bytes with
 * the charset from the response headers; the message and text come from that model when it parsed,
 * and from Volley otherwise.
 */
package com.veltavo.discoverygo.controls.network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

public final class ApiVolleyError extends VolleyError {

    private com.veltavo.discoverygo.models.api.Error mError = null;

    public ApiVolleyError(NetworkResponse response) {
        super(response);
        if(response != null) {
            try {
                if(response.data != null) {
                    String jsonString = new String(response.data,
                            com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));

                    mError = new Gson().fromJson(jsonString, com.veltavo.discoverygo.models.api.Error.class);
                }
            } catch (Exception e) {
                // leave mError unset when the body can't be parsed
            }
        }
    }

    /**
     * Returns an empty Error when nothing parsed and stores it, so later getMessage and toString
     * calls use the empty model's text.
     */
    public final com.veltavo.discoverygo.models.api.Error getError() {
        if(mError == null) {
            mError = new com.veltavo.discoverygo.models.api.Error();
        }
        return mError;
    }

    @Override
    public final String getMessage() {
        return mError == null ? super.getMessage() : getError().toString();
    }

    @Override
    public final String toString() {
        return mError == null ? super.toString() : getError().toString();
    }

}
