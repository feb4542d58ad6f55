package com.veltavo.api;

import com.veltavo.models.api.UserContent;

/**
 * Keeps only show entries (SHOW or SERIES, as isLongForm); any other item type throws
 * ClassCastException.
 */
final class ShowContentPredicate implements com.annimon.stream.function.Predicate {
    private static final ShowContentPredicate instance = new ShowContentPredicate();

    private ShowContentPredicate() {}

    public static com.annimon.stream.function.Predicate getInstance() {
        return instance;
    }

    @Override
    public final boolean test(Object obj) {
        return ContentProgressRepository.isLongForm((UserContent)obj);
    }
}
