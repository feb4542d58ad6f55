/*
 * Turns a user's saved content entries or progress markers into Video and Show objects fetched
 * through the relation API, either as RxJava Observables or as blocking lists. Ids are joined into
 * one comma-separated "id" filter and sent with the same networks embed parameter. Each fetched
 * video then gets its show, matched by show id, and a progress Marker, or a zero-progress marker
 * when none matches. The small package classes are Stream or Rx callbacks that hold this
 * repository and call back into attachShow and applyMarkerProgress. When an entry point has no
 * ids, it answers with an empty result and makes no request.
 */
package com.veltavo.api;

import com.veltavo.api.service.MarkerRepository;
import com.veltavo.api.service.RelationApi;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.api.service.UserContentApi;
import com.veltavo.models.api.EmbedPagination;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.MediaContent;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.Show;
import com.veltavo.models.api.UserContent;
import com.veltavo.models.api.Video;
import com.veltavo.models.enums.RelEnum;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * _api, _auth, _features and getApiUuid2 are not declared in this class; the constructor passes
 * api and auth on to UserScopedService.
 */
public class ContentProgressRepository extends UserScopedService implements UserContentApi {
    /**
     * Marker source used only by the reactive getUserVideos and loadPaginatedVideos; the blocking
     * paths fetch markers through _api or take them from the caller.
     */
    private MarkerRepository _markers;

    public ContentProgressRepository(RelationApi api, TokenProvider auth, MarkerRepository markers){
        super(api, auth);
        _markers = markers;
    }

    @Override
    public final io.reactivex.Observable<List<Show>> getUserShows(List<UserContent> userContent){
        // Only SHOW and SERIES entries pass ShowContentPredicate, so entries show 12, episode 7
        // and series 40 give "12,40". The map step takes a raw Function, so collect returns Object
        // and needs the cast.
        String showIdsString = (String) com.annimon.stream.Stream.of(userContent).filter(ShowContentPredicate.getInstance()).map(UserContentIdMapper.getInstance()).collect(com.annimon.stream.Collectors.joining(","));
        return this.loadShowsByIds(showIdsString);
    }

    /**
     * Null or empty ids give an immediate empty list; otherwise the page from fetchPaginatedShows
     * is mapped through PaginatedResultUnwrapper into the List<Show> callers receive, without its
     * pagination data.
     */
    private io.reactivex.Observable<List<Show>> loadShowsByIds(final String showIds){
        if(Strings.isNullOrEmpty(showIds)){
            return io.reactivex.Observable.just(new ArrayList< Show >());
        }
        return fetchPaginatedShows(showIds).map(PaginatedResultUnwrapper.getInstance());
    }

    /**
     * Paginated counterpart used by toMediaCollection; it selects entries with
     * LongFormContentPredicate rather than ShowContentPredicate and keeps the PaginatedResult
     * wrapper so the page data survives.
     */
    private io.reactivex.Observable<PaginatedResult< List<Show> >> loadPaginatedShows(List<UserContent> userContent){
        String showIdsString = (String) com.annimon.stream.Stream.of(userContent).filter(LongFormContentPredicate.getInstance()).map(UserContentIdMapper.getInstance()).collect(com.annimon.stream.Collectors.joining(","));
        return fetchPaginatedShows(showIdsString);
    }

    /**
     * Public so ShowIdsFetchFunction can call it. A null or empty id string returns a page with an
     * empty list and null pagination without calling _api; otherwise one SHOWS_BY_ID request
     * carries the ids as the "id" filter plus the networks embed.
     */
    public final io.reactivex.Observable< PaginatedResult< List<Show> > > fetchPaginatedShows(final String showIds){
        if(Strings.isNullOrEmpty(showIds)){
            return io.reactivex.Observable.just(new PaginatedResult< >(new ArrayList<Show>(), null));
        }
        HashMap< String, Object > filter = new HashMap< >();
        filter.put("id", showIds);
        HashMap<String, String> params = new HashMap< >();
        params.put("embed", "networks.fields(id,name,code,slug,image),");
        return _api.fetchRelatedAsync(RelEnum.SHOWS_BY_ID,Show.CollectionSerializer.class, filter, params);
    }

    @Override
    public final io.reactivex.Observable<List<Video>> getUserVideos(List<UserContent> userContent){
        // EpisodeContentPredicate picks the entries here; the same id string drives both the video
        // request and getMarkersAsync, so markers are asked for exactly the requested ids.
        String videoIdsString = (String) com.annimon.stream.Stream.of(userContent).filter(EpisodeContentPredicate.getInstance()).map(UserContentIdMapper.getInstance()).collect(com.annimon.stream.Collectors.joining(","));
        if(Strings.isNullOrEmpty(videoIdsString)){
            return io.reactivex.Observable.just(new ArrayList< Video >());
        }
        HashMap< String, Object > filter = new HashMap< >();
        filter.put("id", videoIdsString);
        HashMap< String, String > params = new HashMap< >();
        params.put("embed", "networks.fields(id,name,code,slug,image),");
        // zip combines one emission from each source: the video list produced through
        // PaginatedResultMapper, and the marker list. applyProgressMarkers then sets each video's
        // progress. If either source never emits, nothing is emitted.
        return io.reactivex.Observable.zip(
                _api.fetchRelatedAsync(RelEnum.VIDEOS_WITH_IDS, Video.CollectionSerializer.class, filter, params).flatMap(PaginatedResultMapper.of(this)),
                        _markers.getMarkersAsync(videoIdsString),
                        this::applyProgressMarkers);
    }

    @Override
    public final io.reactivex.Observable<List<Video>> getMarkerVideos(List<Marker> markers){
        // The markers are already known, so ids come from each marker's video id, and the markers
        // are replayed with Observable.just below instead of being fetched again.
        String videoIdsString = (String) com.annimon.stream.Stream.of(markers).map(MarkerVideoIdFunction.getInstance()).collect(com.annimon.stream.Collectors.joining(","));
        if(Strings.isNullOrEmpty(videoIdsString)){
            return io.reactivex.Observable.just(new ArrayList< Video >());
        }
        HashMap< String, Object > filter = new HashMap< >();
        filter.put("id", videoIdsString);
        HashMap< String, String > params = new HashMap< >();
        params.put("embed", "networks.fields(id,name,code,slug,image),");
        // PaginatedEnrichFunction sends the video page through enrichVideosWithShows, so shows are
        // attached before applyProgressMarkers matches the caller's markers to the videos.
        return io.reactivex.Observable.zip(
                _api.fetchRelatedAsync(RelEnum.VIDEOS_WITH_IDS, Video.CollectionSerializer.class, filter, params).flatMap(PaginatedEnrichFunction.of(this)),
                io.reactivex.Observable.just(markers),
                this::applyProgressMarkers);
    }

    /**
     * No type filter: every entry contributes an id, show entries included, and the result stays
     * paginated for toMediaCollection.
     */
    private io.reactivex.Observable<PaginatedResult<List<Video>>> loadPaginatedVideos(List<UserContent> userContent){
        com.annimon.stream.Stream<String> idListStreamWrapper = com.annimon.stream.Stream.of(userContent).map(new com.annimon.stream.function.Function< UserContent, String >() {
            @Override
            public final String apply(UserContent item) {
                // Prefer the linked video id and fall back to the entry's own id: {id "e2",
                // videoId "v9"} gives "v9", while {id "s1", videoId null} gives "s1".
                return (item.getVideoId() == null) ? item.getId() : item.getVideoId();
            }
        });
        String videoIdQueryValue = idListStreamWrapper.collect(com.annimon.stream.Collectors.joining(","));
        if(Strings.isNullOrEmpty(videoIdQueryValue)){
            return io.reactivex.Observable.just(new PaginatedResult< >(new ArrayList<Video>(), null));
        }

        HashMap< String, Object > filter = new HashMap< >();
        filter.put("id", videoIdQueryValue);
        HashMap< String, String > params = new HashMap< >();
        params.put("embed", "networks.fields(id,name,code,slug,image),");
        // ShowIdsFetchFunction attaches shows to the video page, and getMarkersPage fetches
        // markers for the same ids. PaginatedResultMerger then applies the markers and emits the
        // video page with its own pagination.
        return io.reactivex.Observable.zip(
                _api.fetchRelatedAsync(RelEnum.VIDEOS_WITH_IDS, Video.CollectionSerializer.class, filter, params).flatMap(ShowIdsFetchFunction.of(this)),
                _markers.getMarkersPage(videoIdQueryValue), new PaginatedResultMerger(this));
    }

    /**
     * Takes a raw page whose result is treated as a list of UserContent. A null or empty list
     * yields an empty collection with null pagination and makes no request.
     */
    @Override
    public final <T extends IMediaContent> io.reactivex.Observable<PaginatedResult<Collection<T>>> toMediaCollection(PaginatedResult first){
        // Filled by the zip combiner below, videos first and then shows, so the collection lists
        // every video before any show.
        final List<T> emitter = new ArrayList<>();
        final PaginatedResult result = first;
        List inputList = (List)first.getResult();
        if(inputList == null || inputList.size() <= 0){
            return io.reactivex.Observable.just(new PaginatedResult<Collection<T>>(emitter, null));
        } else {
            return io.reactivex.Observable.zip(
                    loadPaginatedVideos(inputList),
                    loadPaginatedShows(inputList),
                    new io.reactivex.functions.BiFunction<PaginatedResult<List<Video>>, PaginatedResult<List<Show>>, PaginatedResult<Collection<T>>>(){
                        @Override
                        public PaginatedResult<Collection<T>> apply(PaginatedResult<List<Video>> videos, PaginatedResult<List<Show>> shows) {
                            com.annimon.stream.Stream.of(videos.getResult()).forEach(VideoListCollector.of(emitter));
                            com.annimon.stream.Stream.of(shows.getResult()).forEach(ShowListCollector.of(emitter));
                            // Pagination is copied from the input page, not from the video or show
                            // lookups, so paging follows the user's content list.
                            PaginatedResult finished = new PaginatedResult<Collection<T>>(emitter, (EmbedPagination) result.getEmbedPagination());
                            return finished;
                        }
                    });
        }
    }

    // Loads the shows of the given videos and attaches them to the videos.
    public final io.reactivex.ObservableSource<? extends List<Video>> enrichVideosWithShows(PaginatedResult<List<Video>> result){
        // Distinct show ids of the videos, so shows 5, 5 and 8 give "5,8". Every video must carry
        // a show object, because VideoShowIdKeyFunction reads getShow().getId() directly.
        String showIds = (String) com.annimon.stream.Stream.of(result.getResult()).map(VideoShowIdKeyFunction.getInstance()).distinct().collect(com.annimon.stream.Collectors.joining(","));
        // The video list itself is replayed with Observable.just and zipped with the show lookup;
        // VideoListMerger attaches each match and emits that same list.
        return io.reactivex.Observable.zip(io.reactivex.Observable.just((List<Video>) result.getResult()), loadShowsByIds(showIds), new VideoListMerger(this));
    }

    /**
     * Mutates the videos in place and returns the same list, which lets it serve as the zip
     * combiner in getUserVideos and getMarkerVideos.
     */
    public final List<Video> applyProgressMarkers(List<Video> videos, List<Marker> markers){
        com.annimon.stream.Stream.of(videos).forEach(VideoProgressApplyConsumer.of(this, markers));
        return videos;
    }

    /**
     * Blocking: runs the whole video lookup, then the whole show lookup, and the combined list
     * holds all videos before all shows.
     */
    @Override
    public final List<MediaContent> getUserMedia(List<UserContent> userContent) {
        List<MediaContent> combined = new ArrayList< MediaContent >();
        List<Video> vids = getUserVideosSync(userContent);
        List<Show> shows = getUserShowsSync(userContent);
        com.annimon.stream.Stream.of(vids).forEach(MediaVideoCollector.of(combined));
        com.annimon.stream.Stream.of(shows).forEach(MediaShowCollector.of(combined));
        return combined;
    }

    @Override
    public final List<Show> getUserShowsSync(List<UserContent> userContent){
        // Entries are selected with UserContentPredicate and the request is the blocking
        // fetchRelatedWithHeaders; with no ids the fresh empty list is returned and no request is
        // made.
        String showIdsString = (String) com.annimon.stream.Stream.of(userContent).filter(UserContentPredicate.getInstance()).map(UserContentIdMapper.getInstance()).collect(com.annimon.stream.Collectors.joining(","));
        List<Show> shows = new ArrayList<Show>();
        if(showIdsString != null && showIdsString.length() > 0){
            HashMap<String, Object> filter = new HashMap<>();
            filter.put("id", showIdsString);
            HashMap<String, String> params = new HashMap<>();
            params.put("embed", "networks.fields(id,name,code,slug,image),");
            PaginatedResult<List<Show>> showResults = _api.fetchRelatedWithHeaders(RelEnum.SHOWS_BY_ID, Show.CollectionSerializer.class, filter, params);
            shows = showResults.getResult();
        }
        return shows;
    }

    @Override
    public final List<Video> getUserVideosSync(List<UserContent> userContent) {
        // LongFormEpisodePredicate selects the entries whose ids are looked up as videos.
        String videoIdsString = (String) com.annimon.stream.Stream.of(userContent).filter(LongFormEpisodePredicate.getInstance()).map(UserContentIdMapper.getInstance()).collect(com.annimon.stream.Collectors.joining(","));

        io.reactivex.Observable<List<Video>> videoObservable = io.reactivex.Observable.just(new ArrayList<Video>());

        List<Marker> markers = new ArrayList<>();
        List<Video> videos = new ArrayList<Video>();
        if(videoIdsString != null && videoIdsString.length() > 0){
            HashMap<String, Object> filter = new HashMap<>();
            PaginatedResult<List<Marker>> markerList = null;
            // Markers are loaded only when _features is enabled; otherwise VideoListConsumer
            // receives the empty markers list created above.
            if(_features.isEnabled()){
                _api.getRelationPath(RelEnum.DEVICE_TOKEN);
                // The marker request is scoped by the anonymous token's API uuid as userId
                // alongside the video ids, and goes through fetchRelatedCached.
                filter.put("userId", _auth.getAnonymousToken().getApiUuid());
                filter.put("id", videoIdsString);
                markerList = _api.fetchRelatedCached(RelEnum.GET_MARKERS, Marker.CollectionSerializer.class, filter, true);
                markers = markerList.getResult();
            }

            // The same map served the marker request; clearing it keeps userId out of the video
            // request, which carries only the ids.
            filter.clear();
            filter.put("id", videoIdsString);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("embed", "networks.fields(id,name,code,slug,image),");
            final PaginatedResult<List<Video>> videoResultList = _api.fetchRelatedWithHeaders(RelEnum.VIDEOS_WITH_IDS, Video.CollectionSerializer.class, filter, params);
            videos = videoResultList.getResult();
            // VideoIdMapper values are de-duplicated before joining, so several videos sharing a
            // value add it once.
            String showIds = (String) com.annimon.stream.Stream.of(videos).map(VideoIdMapper.getInstance()).distinct().collect(com.annimon.stream.Collectors.joining(","));
            // Cleared again so the show request carries only the show ids; params are reused
            // unchanged.
            filter.clear();
            filter.put("id", showIds);
            List<Show> showList = _api.fetchRelatedWithHeaders(RelEnum.SHOWS_BY_ID, Show.CollectionSerializer.class, filter, params).getResult();
            // Each video goes to VideoListConsumer together with the fetched shows and the
            // markers.
            com.annimon.stream.Stream.of(videos).forEach(VideoListConsumer.of(this, showList, markers));
        }

        return videos;
    }

    @Override
    public final List<Video> getMarkerVideosSync(List<Marker> markers) {
        // Ids come from MarkerVideoIdMapper over the caller's markers; no marker request is made
        // here.
        String videoIdsString = (String) com.annimon.stream.Stream.of(markers).map(MarkerVideoIdMapper.getInstance()).collect(com.annimon.stream.Collectors.joining(","));

        List<Video> videos = new ArrayList<Video>();
        if(videoIdsString != null && videoIdsString.length() > 0){
            HashMap<String, Object> filter = new HashMap<>();
            // When enabled, userId goes into the video request's own filter, unlike
            // getUserVideosSync, where it goes only to the marker request.
            if(_features.isEnabled()){
                _api.getRelationPath(RelEnum.DEVICE_TOKEN);
                filter.put("userId", _auth.getAnonymousToken().getApiUuid());
            }

            filter.put("id", videoIdsString);
            final HashMap<String, String> params = new HashMap<String, String>();
            params.put("embed", "networks.fields(id,name,code,slug,image),");
            final PaginatedResult<List<Video>> videoResultList = _api.fetchRelatedWithHeaders(RelEnum.VIDEOS_WITH_IDS, Video.CollectionSerializer.class, filter, params);
            videos = videoResultList.getResult();
            // With no videos there is no show request, and an empty list is returned at once.
            if(videos == null || videos.size() <= 0){
                return new ArrayList<Video>();
            }
            String showIds = (String) com.annimon.stream.Stream.of(videos).map(VideoMapper.getInstance()).distinct().collect(com.annimon.stream.Collectors.joining(","));
            filter.clear();
            filter.put("id", showIds);
            List<Show> showList = _api.fetchRelatedWithHeaders(RelEnum.SHOWS_BY_ID, Show.CollectionSerializer.class, filter, params).getResult();
            // VideoListConsumerB receives the caller's markers, not markers fetched here.
            com.annimon.stream.Stream.of(videos).forEach(VideoListConsumerB.of(this, showList, markers));
        }
        return videos;
    }

    /**
     * Sets the first show accepted by ShowFilterForVideo. With a null or empty list, or no match,
     * the video keeps whatever show it had.
     */
    static void attachShow(List<Show> shows, Video video){
        if(shows != null && shows.size() > 0 ){
            com.annimon.stream.Optional<Show> foundItem = com.annimon.stream.Stream.of(shows).filter(ShowFilterForVideo.of(video)).findFirst();
            if(foundItem.isPresent()){
                video.setShow(foundItem.get());
            }
        }
    }

    // Videos without a matching marker get a marker with zero progress.
    final void applyMarkerProgress(List<Marker> markers, Video video){
        // Three cases. A matching marker is attached, and gets getApiUuid2() as its userId if it
        // had none. A non-empty list without a match replaces the video's progress with a zero
        // marker. A null or empty list adds a zero marker only when the video has no progress, so
        // existing progress survives.
        if(markers != null && markers.size() > 0){
            com.annimon.stream.Optional<Marker> foundMarker = com.annimon.stream.Stream.of(markers).filter(MarkerFilterForVideo.of(video)).findFirst();
            if(foundMarker.isPresent()){
                Marker progressMarker = foundMarker.get();
                // This writes into the marker object taken from the caller's list, so the caller
                // sees the filled userId too.
                if(progressMarker.getUserId() == null){
                    progressMarker.setUserId(getApiUuid2());
                }
                video.setProgress(progressMarker);
            } else {
                video.setProgress(Marker.fromVideo(video, 0L, getApiUuid2()));
            }
        } else {
            if(video.getProgress() == null) {
                video.setProgress(Marker.fromVideo(video, 0L, getApiUuid2()));
            }
        }
    }

    // Helpers the small Stream consumer, predicate and mapper classes of this package call.

    static void addShow(List shows, Show show){
        shows.add(show);
    }

    static void addVideo(List videos, Video video){
        videos.add(video);
    }

    /**
     * A show or series entry; its id goes to SHOWS_BY_ID.
     */
    static boolean isLongForm(UserContent content){
        return content.getTypeEnum() == TypeEnum.SHOW || content.getTypeEnum() == TypeEnum.SERIES;
    }

    /**
     * Selects the show entries of the synchronous show lookup, as isLongForm does.
     */
    static boolean short_form(UserContent content){
        return isLongForm(content);
    }

    /**
     * Any entry that is not a show: an episode or another video; its id goes to VIDEOS_WITH_IDS.
     */
    static boolean isEpisodeContent(UserContent content){
        return !isLongForm(content);
    }

    /**
     * Same test as isEpisodeContent, so it is true for every type except SHOW and SERIES; an entry
     * with a null type also counts.
     */
    static boolean isLongFormEpisode(UserContent content){
        return isEpisodeContent(content);
    }

    /**
     * False when the video id is null; a marker with a null video id never matches a video that
     * has an id.
     */
    static boolean isMarkerOfVideo(Video video, Marker marker){
        return video.getId() != null && video.getId().equals(marker.getVideoId());
    }

    /**
     * Compares show ids only; a video with no show, or a show with no id, never matches.
     */
    static boolean isShowOfVideo(Video video, Show show){
        return video.getShow() != null && show.getId() != null && show.getId().equals(video.getShow().getId());
    }

    /**
     * The id of the video's show; the video's show must not be null.
     */
    static String showId(Video video){
        return video.getShow().getId();
    }

    /**
     * Returns showId(video), so it throws NullPointerException in the same way when the video has
     * no show.
     */
    static String correct(Video video){
        return showId(video);
    }

    /**
     * Attaches the video's show from shows and sets its progress from markers.
     */
    static void collectVideoShows(ContentProgressRepository repository, List shows, List markers, Video video){
        attachShow((List<Show>) shows, video);
        repository.applyMarkerProgress((List<Marker>) markers, video);
    }

    /**
     * Same effect as collectVideoShows with identical arguments: the show is attached, then
     * progress is applied.
     */
    static void collectVideoMarkers(ContentProgressRepository repository, List shows, List markers, Video video){
        collectVideoShows(repository, shows, markers, video);
    }
}
