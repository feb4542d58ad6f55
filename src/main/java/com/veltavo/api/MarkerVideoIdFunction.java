/*
 * Stateless singleton mapper from a Marker to its video id, used by getMarkerVideos to build the
 * id filter; a non-Marker item throws ClassCastException.
 */
package com.veltavo.api;

import com.veltavo.models.api.Marker;

final class MarkerVideoIdFunction implements com.annimon.stream.function.Function {
    private static final MarkerVideoIdFunction instance = new MarkerVideoIdFunction();

    private MarkerVideoIdFunction(){ }

    public static com.annimon.stream.function.Function getInstance(){
        return instance;
    }

    @Override
    public final Object apply(Object item) {
        return ((Marker)item).getVideoId();
    }
}
