/*
 * Media content that can be played. It carries its episode place in a show and season, its license
 * and rating, an ad id, tags and the viewer's progress marker.
 */
package com.veltavo.models.interfaces.api;

import java.util.List;

public interface IVideo extends IMediaContent
{
    String getAdVideoId();

    IDescription getDescription();

    int getDuration();

    int getEpisodeNumber();

    ILicense getLicense();

    IParentalControlInfo getParental();

    IMarker getProgress();

    ISeason getSeason();

    IShow getShow();

    List<String> getTags();
}
