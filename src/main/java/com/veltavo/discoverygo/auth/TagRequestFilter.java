/*
 * Volley request filter that matches requests whose tag is one of the given objects, or every
 * request when tags is null; RequestQueue.cancelAll accepts such a filter.
 */
package com.veltavo.discoverygo.auth;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

public final class TagRequestFilter implements RequestQueue.RequestFilter {

    final RequestManager requestManager;
    final Object [] tags;

    public TagRequestFilter(RequestManager requestManager, Object[] tags) {
        this.requestManager = requestManager;
        this.tags = tags;
    }

    @Override
    public final boolean apply(Request<?> request) {
        if (tags == null) {
            return true;
        }
        for (Object object : tags) {
            // Compares with ==, so an equal but distinct tag object does not match, and an empty
            // array matches nothing.
            if (request.getTag() == object) {
                return true;
            }
        }
        return false;
    }
}
