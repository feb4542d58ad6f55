/*
 * Fetches one page of a list with the entitlement token and returns the Gson-parsed body together
 * with the next page's URL taken from the Link header. It extends GsonRequest without a type
 * argument, so parseResponse returns Object and the listener receives a PagedResponse. Next is
 * null when the header is absent or has no non-blank rel next entry.
 */
package com.veltavo.discoverygo.controls.network;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public final class PaginatedGsonRequest<T> extends GsonRequest {

    public PaginatedGsonRequest(Context context, String url,
                                Class<T> clazzType,
                                Response.Listener<PagedResponse<T>> successListener,
                                Response.ErrorListener errorListener) {
        // method 0 = GET
        super(context, 0, url, true,
                clazzType,
                successListener, errorListener
        );
    }

    public PaginatedGsonRequest(Context context, String url,
                                Map<String, String> params,
                                Class<T> clazzType,
                                Response.Listener<PagedResponse<T>> successListener,
                                Response.ErrorListener errorListener) {
        super(context, url, params, true,
                clazzType,
                successListener, errorListener
        );
    }

    @Override
    public final Object parseResponse(NetworkResponse response) throws Exception {
        // parse next page's URL from headers
        String next = null;
        String linkHeader = response.headers.get("Link");
        if (linkHeader != null) {
            linkHeader = linkHeader.trim();
            HashMap<String, String> linkMap = new HashMap<>();
            // Example: <p2>; rel="next", <p9>; rel="last" splits into two parts; each yields its
            // URL without angle brackets and the text inside its first pair of quotes, giving
            // next→p2 and last→p9. A part without a semicolon or a quoted rel throws, so the
            // request fails with ParseError, and a repeated rel keeps the later URL.
            String[] linkHeaderParts = linkHeader.split(",");
            for (String linkHeaderPart : linkHeaderParts) {
                String[] linkHeaderPartParts = linkHeaderPart.split(";");
                String linkHeaderPartUrl = linkHeaderPartParts[0].trim().replace("<", "").replace(">", "");
                String linkHeaderPartRel = linkHeaderPartParts[1].split("\"")[1];
                linkMap.put(linkHeaderPartRel, linkHeaderPartUrl);
            }
            if (linkMap.containsKey("next") && linkMap.get("next") != null && !linkMap.get("next").isEmpty())
                next = linkMap.get("next");
        }
        if (next != null) {
            if (next.trim().isEmpty()) {
                next = null;
            }
        }

        // parse the list of items into the object
        String json = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));

        return new PagedResponse<>(gson.fromJson(json, clazz), next);
    }

}
