package com.veltavo.api;

import com.veltavo.models.api.Marker;

/**
 * Maps a Marker to its video id, used to build the id filter from markers.
 */
final class MarkerVideoIdFunction implements com.b.a.a.c_2 {
    private static final MarkerVideoIdFunction instance = new MarkerVideoIdFunction();

    private MarkerVideoIdFunction(){ }

    public static com.b.a.a.c_2 getInstance(){
        return instance;
    }

    @Override
    public final Object apply(Object item) {
        return ((Marker)item).getVideoId();
    }
}
