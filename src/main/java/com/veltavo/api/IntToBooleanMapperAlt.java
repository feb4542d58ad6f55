/*
 * Singleton RxJava Function applying ResultUtils.toBoolean to each Integer it receives. A null
 * input throws on unboxing.
 */
package com.veltavo.api;

import com.veltavo.ads.ResultUtils;

import io.reactivex.functions.Function;

final class IntToBooleanMapperAlt implements Function {
    private static final IntToBooleanMapperAlt instance = new IntToBooleanMapperAlt();

    private IntToBooleanMapperAlt() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object value) {
        return ResultUtils.toBoolean(((Integer) value).intValue());
    }
}
