/*
 * Joins IContentModel, IVideo and Parcelable, so the player can take a video or a live stream as
 * one type and pass it between Android components in a Parcel.
 */
package com.veltavo.discoverygo.models.api.interfaces;

import android.os.Parcelable;

import com.veltavo.models.api.Marker;
import com.veltavo.models.api.ParentalControlInfo;
import com.veltavo.models.api.Show;
import com.veltavo.models.interfaces.api.IVideo;

/**
 * Something the player plays: a video or a live stream.
 */
public interface IVideoContentModel extends IContentModel, IVideo, Parcelable {
    boolean isLiveVideo();

    String getTitle();

    String getSubTitle();

    String getPrimaryNetworkCode();

    String getPlayLinkHref();

    String getSsdaiPlayLink();

    String getSsdaiPlayLinkTemplate();

    String getAdSiteSectionId();

    int getSeasonNumber();

    /**
     * Duration and resume position each come in milliseconds and in seconds, and the resume
     * position also as a percent, so an implementation has to keep these forms consistent.
     */
    long getDurationMilliseconds();

    long getResumePositionMilliseconds();

    float getResumePositionPercent();

    long getResumePositionSeconds();

    long getDurationSeconds();

    String getPrimaryNetworkSlug();

    String getShowSlug();

    String getShowName();

    /**
     * These setters let the player attach the show, the progress marker, parental info and the ad
     * video id after the item is built.
     */
    void setShow(Show show);

    void setProgress(Marker marker);

    void setParental(ParentalControlInfo parental);

    void setAdVideoId(String adVideoId);
}
