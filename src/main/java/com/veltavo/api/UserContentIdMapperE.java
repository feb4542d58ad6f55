package com.veltavo.api;

import com.b.a.a.c_2;
import com.veltavo.models.api.UserContent;

/**
 * Mapper instance to extract the id from the content item.
 */
final class UserContentIdMapperE implements c_2 {

    private static final UserContentIdMapperE INSTANCE = new UserContentIdMapperE();

    private UserContentIdMapperE() {
    }

    public static c_2 getInstance() {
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
