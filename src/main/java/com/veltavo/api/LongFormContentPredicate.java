/*
 * Shared stateless predicate that casts each item to UserContent and returns
 * ContentProgressRepository.isLongForm for it; an item of any other type fails the cast.
 */
package com.veltavo.api;

import com.annimon.stream.function.Predicate;
import com.veltavo.models.api.UserContent;

/**
 * Predicate on user content items.
 */
final class LongFormContentPredicate implements Predicate {

    private static final LongFormContentPredicate INSTANCE = new LongFormContentPredicate();

    private LongFormContentPredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(final Object content) {
        return ContentProgressRepository.isLongForm((UserContent) content);
    }
}
