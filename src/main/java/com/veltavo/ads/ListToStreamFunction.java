package com.veltavo.ads;

import java.util.List;

/**
 * Passes each input list to com.annimon.stream.Stream.of; any input that is not a List fails the cast.
 */
final class ListToStreamFunction implements com.annimon.stream.function.Function {

    private static final ListToStreamFunction instance = new ListToStreamFunction();

    private ListToStreamFunction() {
        //suppress default constructor for non instantiability
    }

    public static com.annimon.stream.function.Function getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object input) {
        return com.annimon.stream.Stream.of((List<?>)input);
    }
}
