/*
 * Shared function returning a map entry's value; getVideoViewTime uses it to turn the entry
 * EntryKeyPredicate matched into its Integer view time.
 */
package com.veltavo.ads;

import java.util.Map;

final class EntryValueFunction implements com.annimon.stream.function.Function {

    private static final EntryValueFunction instance = new EntryValueFunction();

    private EntryValueFunction() {
        // Suppress default constructor for noninstantiability
    }

    public static com.annimon.stream.function.Function getInstance(){
        return instance;
    }

    @Override
    public Object apply(final Object input) {
        return ((Map.Entry<Long, Integer>)input).getValue();
    }
}
