/*
 * Turns user content entries and markers into full media objects: shows and videos from user
 * content lists, videos from markers, and a paginated cache result into a paginated media
 * collection. Each current lookup returns an Observable. The deprecated methods return the same
 * kinds of lists synchronously, and getUserMedia returns general media content rather than a
 * single type.
 */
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

    <T extends IMediaContent> io.reactivex.Observable<PaginatedResult<Collection<T>>> toMediaCollection(PaginatedResult cache);

    io.reactivex.Observable<List<Show>> getUserShows(final List<UserContent> userContentList);

    io.reactivex.Observable<List<Video>> getUserVideos(final List<UserContent> userContentList);

    io.reactivex.Observable<List<Video>> getMarkerVideos(final List<Marker> userContentList);

    @Deprecated
    List<MediaContent> getUserMedia(final List<UserContent> userContentList);

    @Deprecated
    List<Show> getUserShowsSync(List<UserContent> userContentList);

    @Deprecated
    List<Video> getUserVideosSync(List<UserContent> userContentList);

    @Deprecated
    List<Video> getMarkerVideosSync(List<Marker> userContentList);
}
