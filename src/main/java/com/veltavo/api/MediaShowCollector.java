/*
 * Consumer that appends each Show it receives to the list given to of; getUserMedia uses one to
 * add fetched shows after the videos in its combined list.
 */
package com.veltavo.api;

import com.veltavo.models.api.Show;

import java.util.List;

final class MediaShowCollector implements com.annimon.stream.function.Consumer {
    private final List list;

    private MediaShowCollector(List list) {
        this.list = list;
    }

    public static com.annimon.stream.function.Consumer of(List list) {
        return new MediaShowCollector(list);
    }

    @Override
    public final void accept(Object item) {
        list.add((Show)item);
    }
}
