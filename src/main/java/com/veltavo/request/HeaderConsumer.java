package com.veltavo.request;

import d.z;

import java.util.Map;

final class HeaderConsumer implements com.b.a.a.b_2 {
    private final z.a_2 builder;

    private HeaderConsumer(z.a_2 builder) {
        this.builder = builder;
    }

    public static com.b.a.a.b_2 forHeaders(z.a_2 builder) {
        return new HeaderConsumer(builder);
    }

    @Override
    public final void accept(final Object item) {
        // Keys and values must be Strings. Any other type throws ClassCastException at the cast.
        final Map.Entry<?, ?> it = (Map.Entry<?, ?>) item;
        this.builder.b((String) it.getKey(), (String) it.getValue());
    }
}
