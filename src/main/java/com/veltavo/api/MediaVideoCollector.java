/*
 * Consumer that appends each Video it receives to the list given to of; getUserMedia uses one to
 * put the fetched videos first in its combined list.
 */
package com.veltavo.api;

import com.veltavo.models.api.Video;

import java.util.List;

final class MediaVideoCollector implements com.annimon.stream.function.Consumer {
    private final List list;

    private MediaVideoCollector(List list) {
        this.list = list;
    }

    public static com.annimon.stream.function.Consumer of(List list) {
        return new MediaVideoCollector(list);
    }

    @Override
    public final void accept(Object item) {
        list.add((Video)item);
    }
}
