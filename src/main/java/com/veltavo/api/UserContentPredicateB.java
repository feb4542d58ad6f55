package com.veltavo.api;

import com.annimon.stream.function.Predicate;
import com.veltavo.models.api.UserContent;

/**
 * Predicate on user content items.
 */
final class UserContentPredicateB implements Predicate {

    /**
     * Single shared instance, since the class holds no state.
     */
    private static final UserContentPredicateB INSTANCE = new UserContentPredicateB();

    private UserContentPredicateB() {
    }

    public static Predicate getInstance() {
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
