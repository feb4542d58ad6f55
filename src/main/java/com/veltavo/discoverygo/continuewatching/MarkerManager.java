package com.veltavo.discoverygo.continuewatching;

import b.b.e.e.a.n;
import b.b.g_2;

import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.MarkerRepository;
import com.veltavo.discoverygo.api.SettingsManager;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.ads.EndpointProvider;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Reads go straight to the resolved MarkerRepository. Saves go through a pipeline that is built on
 * the first call to saveMarkers.
 */
public final class MarkerManager implements MarkerRepository {
	private HashMap<String, Marker> markerCache = new HashMap<String, Marker>();

    private b.b.i.a_2<List<Marker>> mMarkerSubject;
    private MarkerRepository mApi;
    private EndpointProvider mScheduler;

    MarkerManager(DiscoveryContainer sdk) {
        mApi = DiscoveryContainer.resolve(MarkerRepository.class);
        mScheduler = DiscoveryContainer.resolve(EndpointProvider.class);
    }

    @Override
    public final b.b.d_2<Boolean> saveMarkers(List<Marker> markers) {

        if (mMarkerSubject == null) {
            // The interval is read only once, at the first save, so later settings changes do not
            // affect it. The settings must already be available at that point.
            final int interval = SettingsManager.getInstance().mSettings.getEntries().getEvents()
                    .getPlaybackProgressFrequencyInMs();

            mMarkerSubject = b.b.i.a_2.c();

            TimeUnit unit = TimeUnit.MILLISECONDS;
            g_2 scheduler = b.b.h.a_2.a();
            b.b.e.b.b_2.a(unit, "unit is null");
            b.b.e.b.b_2.a(scheduler, "scheduler is null");

            // only the latest markers of each interval are sent
            b.b.g.a_2.a(new n<>(mMarkerSubject, interval, unit, scheduler, false))
                    .b(mScheduler.getProfileRequest())
            		.a(mScheduler.getProfileRequest())
                    .a(markerCollection -> {
                        MarkerManager.this.sendMarkers(markerCollection);
                    });
        }

        // Every call feeds the pipeline. The caller gets true at once, before anything is sent.
        mMarkerSubject.a_(markers);

        b.b.d_2<Boolean> obs = b.b.d_2.a(true);
        return obs;
    }

    private void sendMarkers(List<Marker> markerCollection) throws Exception {

        mApi.saveMarkers(markerCollection)
                .a(1L)
                .b();
    }

    @Override
    public final List<Marker> getMarkers(String videoId) {
        return mApi.getMarkers(videoId);
    }

    @Override
    public final b.b.d_2<List<Marker>> getMarkersAsync(String videoId) {
        return mApi.getMarkersAsync(videoId);
    }

    @Override
    public final b.b.d_2<PaginatedResult<List<Marker>>> getMarkersPage(String videoId) {
        return mApi.getMarkersPage(videoId);
    }
}
