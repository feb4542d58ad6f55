/*
 * Defines the state the player screens pass around as a Parcelable: the content, its ids and
 * network, and the flags that describe how playback started. The flags have setters, so they can
 * change after construction.
 */
package com.veltavo.discoverygo.models.views.videoplayer;

import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.interfaces.IContentModel;

/**
 * What the player screens know about the item to play and how it was started.
 */
public interface IVideoPlayerViewModel extends Parcelable {
    IContentModel getContent();

    String getId();

    String getSelfHref();

    String getPrimaryNetworkCode();

    /**
     * Both methods work with a show id that can be set after construction.
     */
    String getComingFromShowId();

    void setComingFromShowId(String showId);

    boolean isLiveVideo();

    boolean isPlayable();

    void setIsPlayable(boolean isPlayable);

    boolean isFinishAfterStart();

    void setFinishAfterStart(boolean finishAfterStart);

    boolean isAutoPlayed();

    void setIsAutoPlayed(boolean isAutoPlayed);

    boolean isContinuousPlay();

    void setIsContinuousPlay(boolean isContinuousPlay);

    boolean isRoadBlockInitiated();

    void setIsRoadBlockInitiated(boolean isRoadBlockInitiated);

    /**
     * Declared to throw any Exception, so callers must catch broadly.
     */
    void validate() throws Exception;
}
