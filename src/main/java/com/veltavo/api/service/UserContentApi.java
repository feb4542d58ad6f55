package com.veltavo.api.service;

import com.veltavo.models.api.Marker;
import com.veltavo.models.api.MediaContent;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.Show;
import com.veltavo.models.api.UserContent;
import com.veltavo.models.api.Video;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.Collection;
import java.util.List;

public interface UserContentApi {

    <T extends IMediaContent> b.b.d_2<PaginatedResult<Collection<T>>> toMediaCollection(PaginatedResult cache);

    b.b.d_2<List<Show>> getUserShows(final List<UserContent> userContentList);

    b.b.d_2<List<Video>> getUserVideos(final List<UserContent> userContentList);

    /**
     * Takes Markers, not UserContent, despite the parameter name.
     */
    b.b.d_2<List<Video>> getMarkerVideos(final List<Marker> userContentList);

    /**
     * The deprecated methods below are blocking counterparts of the wrapped methods above;
     * getUserMedia has no wrapped counterpart here.
     */
    @Deprecated
    List<MediaContent> getUserMedia(final List<UserContent> userContentList);

    @Deprecated
    List<Show> getUserShowsSync(List<UserContent> userContentList);

    @Deprecated
    List<Video> getUserVideosSync(List<UserContent> userContentList);

    @Deprecated
    List<Video> getMarkerVideosSync(List<Marker> userContentList);
}
