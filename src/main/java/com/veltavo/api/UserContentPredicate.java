/*
 * Shared stateless predicate that casts each item to UserContent and returns
 * ContentProgressRepository.short_form for it; an item of any other type fails the cast.
 */
package com.veltavo.api;

import com.annimon.stream.function.Predicate;
import com.veltavo.models.api.UserContent;

/**
 * Predicate on user content items.
 */
final class UserContentPredicate implements Predicate {

    private static final UserContentPredicate INSTANCE = new UserContentPredicate();

    private UserContentPredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(final Object content) {
        return ContentProgressRepository.short_form((UserContent) content);
    }
}
