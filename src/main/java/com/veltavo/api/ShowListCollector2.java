/*
 * Stream consumer that casts each element to Show and adds it to the list given to create;
 * FavoritesRepo.getItems fills its result this way.
 */
package com.veltavo.api;

import com.veltavo.models.api.Show;

import java.util.List;

final class ShowListCollector2 implements com.annimon.stream.function.Consumer
{
    private final List list;

    private ShowListCollector2(List list) {this.list = list;}

    public static com.annimon.stream.function.Consumer create(List list) {return new ShowListCollector2(list);}

    @Override
    public final void accept(Object show) {list.add((Show) show);}
}
