package com.veltavo.discoverygo.auth;

import com.a.a.n;
import com.a.a.o;

public final class TagRequestFilter implements o.a_2 {

    final RequestManager requestManager;
    final Object [] tags;

    public TagRequestFilter(RequestManager requestManager, Object[] tags) {
        this.requestManager = requestManager;
        this.tags = tags;
    }

    @Override
    public final boolean a(n<?> request) {
        if (tags == null) {
            return true;
        }
        for (Object object : tags) {
            if (request.mTag == object) {
                return true;
            }
        }
        return false;
    }
}
