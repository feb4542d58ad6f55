/*
 * Throttles saves of playback-progress markers and forwards reads directly to the resolved
 * MarkerRepository. The first saveMarkers call builds a subject and subscribes to its sampled
 * output. Every call then pushes its list into that subject, and at each interval tick only the
 * newest list is sent to the repository on the profile scheduler.
 */
package com.veltavo.discoverygo.continuewatching;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.MarkerRepository;
import com.veltavo.discoverygo.api.SettingsManager;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.ads.EndpointProvider;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class MarkerManager implements MarkerRepository {
	private HashMap<String, Marker> markerCache = new HashMap<String, Marker>();

    private PublishSubject<List<Marker>> mMarkerSubject;
    private MarkerRepository mApi;
    private EndpointProvider mScheduler;

    MarkerManager(DiscoveryContainer sdk) {
        mApi = DiscoveryContainer.resolve(MarkerRepository.class);
        mScheduler = DiscoveryContainer.resolve(EndpointProvider.class);
    }

    @Override
    public final Observable<Boolean> saveMarkers(List<Marker> markers) {

        // The sampling interval is read from the settings once, on the first call, so later
        // changes to the setting do not affect this subject.
        if (mMarkerSubject == null) {
            final int interval = SettingsManager.getRequests().mSettings.getEntries().getEvents()
                    .getPlaybackProgressFrequencyInMs();

            mMarkerSubject = PublishSubject.create();

            TimeUnit unit = TimeUnit.MILLISECONDS;
            Scheduler scheduler = Schedulers.computation();

            // only the latest markers of each interval are sent; subscribed here, before the
            // first onNext below, so the first markers are not lost
            mMarkerSubject.sample(interval, unit, scheduler)
            		.observeOn(mScheduler.getProfileRequest())
                    .subscribe(markerCollection -> {
                        MarkerManager.this.sendMarkers(markerCollection);
                    });
        }

        mMarkerSubject.onNext(markers);

        // True is returned at once, before any send, so it does not say the server accepted the
        // markers.
        Observable<Boolean> obs = Observable.just(true);
        return obs;
    }

    private void sendMarkers(List<Marker> markerCollection) throws Exception {

        // Only one result is taken, and both the value and any error are ignored, so a failed send
        // is dropped and the next tick sends newer markers.
        mApi.saveMarkers(markerCollection)
                .take(1L)
                .subscribe(saved -> { }, error -> { });
    }

    @Override
    public final List<Marker> getMarkers(String videoId) {
        return mApi.getMarkers(videoId);
    }

    @Override
    public final Observable<List<Marker>> getMarkersAsync(String videoId) {
        return mApi.getMarkersAsync(videoId);
    }

    @Override
    public final Observable<PaginatedResult<List<Marker>>> getMarkersPage(String videoId) {
        return mApi.getMarkersPage(videoId);
    }
}
