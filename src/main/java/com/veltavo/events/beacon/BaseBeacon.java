/*
 * Holds the fields shared by every beacon and fills them from an AdTrackingInfo: session id, two
 * positions, the beacon's action, type and url, and a reference to the media content. The three
 * beacons in this package call applyState first and then add their own fields.
 */
package com.veltavo.events.beacon;

import com.veltavo.events.api.AdTrackingInfo;
import com.veltavo.events.api.EventMarker;
import com.veltavo.events.model.StreamReference;
import com.veltavo.events.model.base.SessionEvent;
import com.veltavo.models.enums.StreamTypeEnum;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;

public class BaseBeacon extends SessionEvent {

    protected String destination;
    protected String type;

    private double contentPosition;

    private EventMarker content;

    public void applyState(final AdTrackingInfo state) {
        sessionId = state.getVideoStream().getSessionId();

        // streamPosition and action are inherited from SessionEvent.
        streamPosition = state.getDuration();
        contentPosition = state.getStreamPosition();
        action = state.getBeacon().getAction().getValue();
        type = state.getBeacon().getType().getValue();
        destination = state.getBeacon().getBeaconUrl();

        IMediaContent mediaContent = state.getMediaContent();
        // The content reference is built only on the first call, and later calls keep it even if
        // the media content changes. Its stream type is VOD when the content type is one of the
        // VOD types, otherwise StreamTypeEnum.NULL.
        if (content == null) {
            content = new StreamReference(mediaContent.getId(),
                    TypeEnum.getVodTypes().contains(mediaContent.getTypeEnum())
                            ? StreamTypeEnum.VOD
                            : StreamTypeEnum.NULL);
        }

    }
}
