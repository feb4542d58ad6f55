/*
 * Shared consumer that ignores its argument; DelayedHttpResponse passes it as the success handler
 * because the response is already held in a field.
 */
package com.veltavo.ads;

final class NoOpConsumer implements io.reactivex.functions.Consumer {

    private static final NoOpConsumer instance = new NoOpConsumer();

    private NoOpConsumer() {
        // Suppress default constructor for noninstantiability
    }

    public static io.reactivex.functions.Consumer getInstance() {
        return instance;
    }

    @Override
    public void accept(Object o) {
        // noop
    }
}
