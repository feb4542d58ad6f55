package com.veltavo.api;

import com.b.a.a.d_2;
import com.veltavo.models.api.UserContent;

/**
 * Predicate on user content items.
 */
final class UserContentPredicateB implements d_2 {

    /**
     * Single shared instance, since the class holds no state.
     */
    private static final UserContentPredicateB INSTANCE = new UserContentPredicateB();

    private UserContentPredicateB() {
    }

    public static d_2 getInstance() {
        return INSTANCE;
    }

    /**
     * Casts to UserContent, so any other argument throws ClassCastException.
     */
    @Override
    public boolean test(final Object content) {
        return ContentProgressRepository.isEpisodeContent((UserContent) content);
    }
}
