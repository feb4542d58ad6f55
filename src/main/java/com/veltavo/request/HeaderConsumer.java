/*
 * Adapter that copies each header entry it is given into the one Request.Builder it was created
 * for; BaseRequest.buildHeaders feeds it a stream over a header map.
 */
package com.veltavo.request;

import okhttp3.Request;

import java.util.Map;

final class HeaderConsumer implements com.annimon.stream.function.Consumer {
    private final Request.Builder builder;

    private HeaderConsumer(Request.Builder builder) {
        this.builder = builder;
    }

    public static com.annimon.stream.function.Consumer forHeaders(Request.Builder builder) {
        return new HeaderConsumer(builder);
    }

    @Override
    public final void accept(final Object item) {
        final Map.Entry<?, ?> it = (Map.Entry<?, ?>) item;
        // Keys and values must be Strings or the casts throw; addHeader keeps duplicates rather
        // than replacing them.
        this.builder.addHeader((String) it.getKey(), (String) it.getValue());
    }
}
