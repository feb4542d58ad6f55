package com.veltavo.api;

import io.reactivex.functions.Function;
import com.veltavo.models.api.PaginatedResult;

/**
 * Mapper instance to fetch out result instance from the paginated instance.
 */
final class PaginatedResultUnwrapper implements Function {

    private static final PaginatedResultUnwrapper INSTANCE = new PaginatedResultUnwrapper();

    private PaginatedResultUnwrapper() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the wrapped result. A null argument throws NullPointerException.
     */
    @Override
    public Object apply(final Object result) {
        return ((PaginatedResult) result).getResult();
    }
}
