package com.veltavo.ads;

/**
 * Success handler that ignores the value, because the request task has already stored _response.
 */
final class NoOpConsumer implements b.b.d.f {

    private static final NoOpConsumer instance = new NoOpConsumer();

    private NoOpConsumer() {
        // Suppress default constructor for noninstantiability
    }

    public static b.b.d.f getInstance() {
        return instance;
    }

    @Override
    public void accept(Object o) {
        // noop
    }
}
