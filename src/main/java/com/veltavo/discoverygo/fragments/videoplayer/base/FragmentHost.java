/*
 * Lets a caller drive a player fragment without knowing whether it plays locally or on a cast
 * device. The caller hands over content, stream and view model, switches playback and controls on
 * or off, and reads the playback position and state.
 */
package com.veltavo.discoverygo.fragments.videoplayer.base;

import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;

/**
 * A player fragment (local or cast) as BaseVideoPlayerFragment and its activity drive it.
 */
public interface FragmentHost {
    void setContent(IVideoContentModel videoContent, VideoStream videoStream, IVideoPlayerViewModel videoPlayerViewModel);

    void pausePlayback();

    long getPlaybackPosition();

    void setControlsEnabled(boolean enabled);

    boolean isPlaybackActive();

    void resumeControls();

    void pauseControls();

    void setPlaybackEnabled(boolean enabled);
}
