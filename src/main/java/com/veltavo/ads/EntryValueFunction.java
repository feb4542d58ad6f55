package com.veltavo.ads;

import java.util.Map;

/**
 * Returns the Integer value of a timeline entry; the input must be a Map.Entry<Long, Integer>.
 */
final class EntryValueFunction implements com.b.a.a.c_2 {

    private static final EntryValueFunction instance = new EntryValueFunction();

    private EntryValueFunction() {
        // Suppress default constructor for noninstantiability
    }

    public static com.b.a.a.c_2 getInstance(){
        return instance;
    }

    @Override
    public Object apply(final Object input) {
        return ((Map.Entry<Long, Integer>)input).getValue();
    }
}
