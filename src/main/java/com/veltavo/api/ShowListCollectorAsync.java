/*
 * Stream consumer used inside ResolveShowsFunction: it casts each element to Show and appends it
 * to the shared list.
 */
package com.veltavo.api;

import com.veltavo.models.api.Show;

import java.util.List;

final class ShowListCollectorAsync implements com.annimon.stream.function.Consumer
{
    private final List list;

    private ShowListCollectorAsync(List list) {this.list = list;}

    public static com.annimon.stream.function.Consumer create(List list) {return new ShowListCollectorAsync(list);}

    @Override
    public final void accept(Object show) {list.add((Show) show);}
}
