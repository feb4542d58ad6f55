package com.veltavo.ads;

/**
 * Turns one ad tracking URL into its https form before it becomes a beacon.
 */
final class AdUrlFunction implements com.annimon.stream.function.Function {

    private static final AdUrlFunction instance = new AdUrlFunction();

    private AdUrlFunction() {
    }

    public static com.annimon.stream.function.Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object input) {
        return BeaconUtility.toHttps((String) input);
    }
}
