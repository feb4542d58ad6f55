/*
 * Reports stream-level playback events through the analytics tracker. sendPrimaryBeacon wraps only
 * the first beacon of a list in a BeaconContext for a video-view tracker. sendStreamStart records
 * a START playback event for the stream's session and the content id, and tags it LIVE or VOD from
 * the content.
 */
package com.veltavo.discoverygo.beacons.stream;

import android.content.Context;

import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.events.model.PlaybackEvent;
import com.veltavo.events.beacon.BeaconContext;
import com.veltavo.models.enums.StreamTypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.IVideoStream;
import com.veltavo.models.interfaces.api.streams.IBeacon;

import java.util.List;

public final class StreamBeaconSender {
    public static void sendPrimaryBeacon(Context context, List<IBeacon> list, IVideoStream videoStream, IMediaContent content, double currentInStreamPosition, double totalProgramDuration) {
        // A null or empty list sends nothing.
        if (list != null && !list.isEmpty()) {
            BeaconContext beaconContext = new BeaconContext();
            // Only the first beacon is sent; any later entries are ignored.
            beaconContext.beacon = list.get(0);
            beaconContext.videoStream = videoStream;
            beaconContext.currentStreamPosition = currentInStreamPosition;
            // The content position field is filled from the totalProgramDuration argument.
            beaconContext.currentContentPosition = totalProgramDuration;
            beaconContext.content = content;

            MediaAnalytics.getDiscoveryEventTracker(context)
                .createVideoViewTracker()
                .applyState(beaconContext);
        }
    }

    public static void sendStreamStart(Context context, IVideoStream videoStream, IVideoContentModel content, double currentInStreamPosition, double totalProgramDuration) {
        // The two branches differ only in the stream type passed. Both dereference content and
        // videoStream, so neither may be null.
        if (content.isLiveVideo()) {
            MediaAnalytics.getDiscoveryEventTracker(context)
                .createPlaybackTracker()
                .trackPlayback(videoStream.getSessionId(), content.getId(), currentInStreamPosition, totalProgramDuration, StreamTypeEnum.LIVE, PlaybackEvent.PlaybackAction.START);
        } else {
            MediaAnalytics.getDiscoveryEventTracker(context)
                .createPlaybackTracker()
                .trackPlayback(videoStream.getSessionId(), content.getId(), currentInStreamPosition, totalProgramDuration, StreamTypeEnum.VOD, PlaybackEvent.PlaybackAction.START);
        }
    }
}
