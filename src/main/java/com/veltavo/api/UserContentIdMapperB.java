package com.veltavo.api;

import com.annimon.stream.function.Function;
import com.veltavo.models.api.UserContent;

/**
 * Mapper instance to extract the id from the content item.
 */
final class UserContentIdMapperB implements Function {

    private static final UserContentIdMapperB INSTANCE = new UserContentIdMapperB();

    private UserContentIdMapperB() {
    }

    public static Function getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the content id. A non-UserContent argument fails the cast.
     */
    @Override
    public Object apply(final Object content) {
        return ((UserContent) content).getId();
    }
}
