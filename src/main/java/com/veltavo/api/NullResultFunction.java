/*
 * Singleton RxJava Function returning null for any input. SdkHttpService hands it to onErrorReturn
 * before blocking on a request.
 */
package com.veltavo.api;

import io.reactivex.functions.Function;

/**
 * Maps any error to a null result.
 */
final class NullResultFunction implements Function {
    private static final NullResultFunction instance = new NullResultFunction();

    private NullResultFunction() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object error) {
        return null;
    }
}
