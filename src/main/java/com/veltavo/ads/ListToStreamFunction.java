package com.veltavo.ads;

import java.util.List;

/**
 * Passes each input list to com.b.a.g.a; any input that is not a List fails the cast.
 */
final class ListToStreamFunction implements com.b.a.a.c_2 {

    private static final ListToStreamFunction instance = new ListToStreamFunction();

    private ListToStreamFunction() {
        //suppress default constructor for non instantiability
    }

    public static com.b.a.a.c_2 getInstance() {
        return instance;
    }

    @Override
    public Object apply(Object input) {
        return com.b.a.g.a((List<?>)input);
    }
}
