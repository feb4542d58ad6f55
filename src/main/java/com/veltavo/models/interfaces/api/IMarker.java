/*
 * A named marker set by a user on a video. It holds a completion value, a position, an update
 * time, a timestamp and links.
 */
package com.veltavo.models.interfaces.api;

import com.veltavo.models.api.Link;

import org.joda.time.DateTime;

import java.util.Collection;
import java.util.List;

public interface IMarker extends INameContainer
{
    /**
     * The unit a marker position is held in.
     */
    enum TimeUnit
    {
        SECONDS,
        MILLISECONDS
    }

    Collection<? extends ILink> getLinks();

    void setLinks(List<Link> links);

    int getCompletion();

    void setCompletion(int completion);

    long getPosition();

    /**
     * A position means nothing without its unit, so readers of getPosition must also check
     * getTimeUnit.
     */
    void setPosition(long position, TimeUnit timeUnit);

    TimeUnit getTimeUnit();

    String getUserId();

    void setUserId(String userId);

    String getVideoId();

    void setVideoId(String videoId);

    long getTimestamp();

    DateTime getUpdated();

    void setUpdated(DateTime updated);
}
