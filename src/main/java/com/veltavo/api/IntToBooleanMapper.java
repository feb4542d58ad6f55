/*
 * Stateless shared RxJava Function that converts each emitted Integer with ResultUtils.toBoolean.
 * Non-Integer input fails the cast.
 */
package com.veltavo.api;

import com.veltavo.ads.ResultUtils;

import io.reactivex.functions.Function;

final class IntToBooleanMapper implements Function {
    private static final IntToBooleanMapper instance = new IntToBooleanMapper();

    private IntToBooleanMapper() {
    }

    public static Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object value) {
        return ResultUtils.toBoolean(((Integer) value).intValue());
    }
}
