/*
 * A started stream: its session id, its video-view beacon urls, and whether it has pre-roll,
 * post-roll or empty ad breaks.
 */
package com.veltavo.models.interfaces.api;

import java.util.List;

public interface IVideoStream
{
    List<String> getVideoViewBeaconUrl();

    String getParameterizedVideoViewUrl();

    String getSessionId();

    boolean hasPreRoll();

    boolean hasPostRoll();

    boolean hasEmptyAdBreak();

    boolean hasEmptyPreRollAdBreak();

    boolean hasEmptyPostRollAdBreak();
}
