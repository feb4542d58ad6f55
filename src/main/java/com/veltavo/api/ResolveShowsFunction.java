/*
 * RxJava mapper that appends each show in the emitted list to the list given to create, then emits
 * that same growing list.
 */
package com.veltavo.api;

import java.util.List;

final class ResolveShowsFunction implements io.reactivex.functions.Function
{
    private final List list;

    private ResolveShowsFunction(List list) {this.list = list;}

    public static io.reactivex.functions.Function create(List list) {return new ResolveShowsFunction(list);}

    @Override
    public final Object apply(Object shows) {com.annimon.stream.Stream.of((List) shows).forEach(ShowListCollectorAsync.create(list)); return list;}
}
