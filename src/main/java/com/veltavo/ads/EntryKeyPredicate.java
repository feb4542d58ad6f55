/*
 * Matches a map entry whose Long key equals the stored key; getVideoViewTime uses it to pick one
 * VIDEO_VIEW_TIMELINE entry.
 */
package com.veltavo.ads;

import java.util.Map;

final class EntryKeyPredicate implements com.annimon.stream.function.Predicate {

    private final long key;

    private EntryKeyPredicate(final long key) {
        this.key = key;
    }

    public static com.annimon.stream.function.Predicate forEntryKey(final long key) {
        return new EntryKeyPredicate(key);
    }

    @Override
    public boolean test(Object input) {
        return ((Map.Entry<Long, Integer>)input).getKey().equals(this.key);
    }
}
