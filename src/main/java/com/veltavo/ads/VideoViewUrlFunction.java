package com.veltavo.ads;

/**
 * Passes the expanded video view URL on as it is; it becomes the beacon's URL.
 */
final class VideoViewUrlFunction implements com.annimon.stream.function.Function {

    private static final VideoViewUrlFunction instance = new VideoViewUrlFunction();

    private VideoViewUrlFunction() {
    }

    public static com.annimon.stream.function.Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object input) {
        return (String) input;
    }
}
