/*
 * Stream consumer that sets the repository's getApiUuid2 value on a Marker with no user id;
 * markers that already have an id keep it.
 */
package com.veltavo.api;

import com.veltavo.models.api.Marker;

final class MarkerUserIdSetter implements com.annimon.stream.function.Consumer
{
    private final MarkerRepo repo;

    private MarkerUserIdSetter(MarkerRepo repo) {this.repo = repo;}

    public static com.annimon.stream.function.Consumer create(MarkerRepo repo) {return new MarkerUserIdSetter(repo);}

    @Override
    public final void accept(Object o) {Marker marker = (Marker) o; if (marker.getUserId() == null) {marker.setUserId(repo.getApiUuid2());}}
}
