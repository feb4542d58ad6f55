/*
 * Converts a player position that counts ad playback into a content-only position by subtracting
 * the ad time that lies before it.
 */
package com.veltavo.discoverygo.util;

import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.models.interfaces.api.streams.IAdBreak;

import java.util.concurrent.TimeUnit;

public final class ContentTimeCalculator {
    private static final long MILLISECOND_TO_SECOND = TimeUnit.SECONDS.toMillis(1);

    public static double getContentPosition(double exoContentPosition, VideoStream videoStream) {
        double adTime = 0.0d;
        for (IAdBreak adBreak : videoStream.getAdBreaks()) {
            if (exoContentPosition >= adBreak.getEndTime()) {
                adTime += adBreak.getDuration();
            } else {
                // Only the played part of the current break counts: breaks 10–20 and 40–60 with
                // position 50 subtract 10 plus 10, giving 30. Stopping here assumes breaks come in
                // time order.
                if (exoContentPosition > adBreak.getStartTime() && (exoContentPosition < adBreak.getEndTime())) {
                    adTime += exoContentPosition - adBreak.getStartTime();
                }
                // Later ad breaks lie after the position
                break;
            }
        }
        return exoContentPosition - adTime;
    }
}
