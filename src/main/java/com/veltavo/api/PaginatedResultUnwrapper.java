package com.veltavo.api;

import b.b.d.g;
import com.veltavo.models.api.PaginatedResult;

/**
 * Mapper instance to fetch out result instance from the paginated instance.
 */
final class PaginatedResultUnwrapper implements g {

    private static final PaginatedResultUnwrapper INSTANCE = new PaginatedResultUnwrapper();

    private PaginatedResultUnwrapper() {
    }

    public static g getInstance() {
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
