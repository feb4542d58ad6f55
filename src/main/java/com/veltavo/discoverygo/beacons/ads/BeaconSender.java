/*
 * Reports ad beacons: for each beacon in a list it builds a BeaconContext carrying the shared ad,
 * ad break, stream, content and stream position, and hands it to a fresh ad beacon tracker.
 */
package com.veltavo.discoverygo.beacons.ads;

import android.content.Context;

import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.events.beacon.BeaconContext;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.IVideoStream;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IBeacon;

import java.util.List;

public final class BeaconSender {
    public static void sendAdBeacons(Context context, List<IBeacon> list, IAd ad, IAdBreak adBreak, IVideoStream videoStream, IMediaContent content, double currentInStreamPosition) {
        // A null or empty list sends nothing.
        if (list != null && !list.isEmpty()) {
            for (IBeacon beacon : list) {
                // A new context is built per beacon, so no tracker call sees another beacon's
                // context.
                BeaconContext beaconContext = new BeaconContext();
                beaconContext.beacon = beacon;
                beaconContext.videoStream = videoStream;
                beaconContext.ad = ad;
                beaconContext.adBreak = adBreak;
                beaconContext.currentStreamPosition = currentInStreamPosition;
                beaconContext.content = content;

                // A new ad beacon tracker is created for every beacon in the list.
                MediaAnalytics.getDiscoveryEventTracker(context)
                    .createAdBeaconTracker()
                    .applyState(beaconContext);
            }
        }
    }
}
