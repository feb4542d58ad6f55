/*
 * Shared stateless predicate that casts each item to UserContent and returns
 * ContentProgressRepository.isLongFormEpisode for it; an item of any other type fails the cast.
 */
package com.veltavo.api;

import com.annimon.stream.function.Predicate;
import com.veltavo.models.api.UserContent;

/**
 * Predicate on user content items.
 */
final class LongFormEpisodePredicate implements Predicate {

    private static final LongFormEpisodePredicate INSTANCE = new LongFormEpisodePredicate();

    private LongFormEpisodePredicate() {
    }

    public static Predicate getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean test(final Object content) {
        return ContentProgressRepository.isLongFormEpisode((UserContent) content);
    }
}
