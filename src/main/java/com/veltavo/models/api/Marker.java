/*
 * Holds a position with its time unit, a completion value, user and video ids, an update time and
 * links, and converts these markers to and from JSON through the shared Gson instance. Once
 * setPosition has run, the position is kept in milliseconds inside the object. toJson turns each
 * marker back to seconds with sterilizeForApi before serializing. The static block registers the
 * DateTime adapters when the class is first initialized, so Gson can handle the update time.
 * CollectionSerializer reads JSON arrays back into lists of markers.
 */
package com.veltavo.models.api;

import com.annimon.stream.Stream;
import com.veltavo.serialization.DateTimeAdapters;
import com.veltavo.ads.GsonUtility;
import com.veltavo.models.interfaces.ICollectionSerializable;
import com.veltavo.models.interfaces.api.ILink;
import com.veltavo.models.interfaces.api.IMarker;
import com.veltavo.models.interfaces.api.IVideo;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Marker extends NameContainer implements IMarker
{
    // Registers the DateTime adapters with the shared Gson instance
    static
    {
        GsonUtility.registerSerializer( DateTime.class, DateTimeAdapters.Serializer );
        GsonUtility.registerDeserializer( DateTime.class, DateTimeAdapters.Deserializer );
    }

    /**
     * A marker made with the no-argument constructor keeps SECONDS until setPosition runs, so
     * sterilizeForApi leaves its position unchanged.
     */
    private TimeUnit i_TimeUnit = TimeUnit.SECONDS;

    public static class CollectionSerializer extends ArrayList<Marker> implements ICollectionSerializable<Marker>
    {
        /**
         * The TypeToken carries the full ArrayList<Marker> type, which a plain class literal loses
         * to erasure, so Gson builds Marker elements rather than generic maps.
         */
        @Override
        public Collection<Marker> fromJsonAsList(String json)
        {
            //@formatter:off
            return GsonUtility.getGson().fromJson( json, (new TypeToken<ArrayList<Marker>>(){}.getType()) );
            //@formatter:on
        }

        @Override
        public Collection<Marker> fromJsonAsList(Reader reader)
        {
            //@formatter:off
            return GsonUtility.getGson().fromJson( reader, (new TypeToken<ArrayList<Marker>>(){}.getType()) );
            //@formatter:on
        }
    }

    /**
     * Mutates every marker in place before serializing, so the caller's markers hold seconds
     * afterwards. Example: a position of 95000 ms is written as 95.
     */
    public static String toJson(Collection<Marker> markers)
    {
        //@formatter:off
        Stream.of(markers)
         .forEach(Marker::sterilizeForApi);
        return GsonUtility.getGson().toJson( markers );
        //@formatter:on
    }

    public Marker()
    {
    }

    /**
     * Treats position as milliseconds and stamps the update time with the current UTC time.
     */
    public Marker(long position)
    {
        this.i_Updated = new DateTime( DateTimeZone.UTC );
        setPosition( position, TimeUnit.MILLISECONDS );
    }

    public Marker(IMarker copy)
    {
        super( copy );
        // A null copy leaves every Marker field at its default.
        if ( copy == null )
        {
            return;
        }

        setCompletion( copy.getCompletion() );
        // Goes through setPosition, so a copy holding 90 in SECONDS is stored here as 90000 ms.
        setPosition( copy.getPosition(), copy.getTimeUnit() );
        setUpdated( copy.getUpdated() );
        setUserId( copy.getUserId() );
        setVideoId( copy.getVideoId() );
    }

    /**
     * Starts as an empty list, and setLinks replaces it with the caller's list rather than a
     * rebuilt one.
     */
    private List<Link> i_Links = new ArrayList<Link>();

    @Override
    public Collection<? extends ILink> getLinks()
    {
        return i_Links;
    }

    @Override
    public void setLinks(List<Link> links)
    {
        this.i_Links = links;
    }

    private int i_Completion;

    @Override
    public int getCompletion()
    {
        return i_Completion;
    }

    @Override
    public void setCompletion(int completion)
    {
        this.i_Completion = completion;
    }

    private long i_Position;

    @Override
    public long getPosition()
    {
        return i_Position;
    }

    // The position is always stored in milliseconds
    @Override
    public void setPosition(long position, TimeUnit timeUnit)
    {
        // Any unit other than SECONDS is stored unchanged and treated as milliseconds. Example:
        // (12, SECONDS) stores 12000; (12, MILLISECONDS) stores 12.
        if ( timeUnit == TimeUnit.SECONDS )
        {
            this.i_Position = (position * 1000);
        }
        else
        {
            this.i_Position = position;
        }
        i_TimeUnit = TimeUnit.MILLISECONDS;
    }

    private String i_UserId;

    @Override
    public String getUserId()
    {
        return i_UserId;
    }

    @Override
    public void setUserId(String userId)
    {
        this.i_UserId = userId;
    }

    private String i_VideoId;

    @Override
    public String getVideoId()
    {
        return i_VideoId;
    }

    @Override
    public void setVideoId(String videoId)
    {
        this.i_VideoId = videoId;
    }
    
    
    /**
     * Reads the epoch milliseconds of the update time, so the update time must be set first; the
     * no-argument constructor leaves it null.
     */
    @Override
    public long getTimestamp()
    {
        return i_Updated.getMillis();
    }

    private DateTime i_Updated;

    @Override
    public TimeUnit getTimeUnit()
    {
        return i_TimeUnit;
    }

    @Override
    public DateTime getUpdated()
    {
        return i_Updated;
    }

    @Override
    public void setUpdated(DateTime updated)
    {
        this.i_Updated = updated;
    }

    /**
     * Position is taken as milliseconds, and the constructor's current UTC time is replaced with
     * new DateTime(Long.MIN_VALUE).
     */
    public static Marker fromVideo(IVideo video, long position, String userId)
    {
        //@formatter:off
        Marker retVal = new Marker( position );
                       retVal.setName(      video.getName() );
                       retVal.setUpdated(   new DateTime( Long.MIN_VALUE ) );
                       retVal.setUserId(    userId );
                       retVal.setVideoId(   video.getId() );
        //@formatter:on

        return retVal;
    }

    // Converts the position back to seconds before sending it to the API
    final void sterilizeForApi()
    {
        // The unit check makes the conversion happen once, because a second call finds SECONDS and
        // does nothing. Integer division truncates, so 1999 ms becomes 1 s.
        if ( this.i_TimeUnit == TimeUnit.MILLISECONDS )
        {
            this.i_Position /= 1000;
            this.i_TimeUnit = TimeUnit.SECONDS;
        }
    }
}
