/*
 * Holds a playable video, either parsed from API JSON or copied from any IVideo. Gson fills
 * instances through the protected no-arg constructor, while the copy constructor rebuilds each
 * nested value as this package's model class. The two nested serializers parse either a plain JSON
 * array of videos or a paginated result of them. Beyond what MediaContent offers, Video adds
 * setters for only two values: progress and show.
 */
package com.veltavo.models.api;

import com.annimon.stream.Stream;
import com.veltavo.ads.GsonUtility;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.ICollectionSerializable;
import com.veltavo.models.interfaces.IPaginatedCollectionSerializable;
import com.veltavo.models.interfaces.api.IVideo;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A playable video (type "episode"; Limited, Event and Preview are its runtime subtypes).
 */
public class Video extends MediaContent implements IVideo
{
    /**
     * Parses a bare JSON array into an ArrayList of Video. The anonymous TypeToken keeps the
     * element type, which erasure would otherwise drop.
     */
    public static class CollectionSerializer extends ArrayList<Video> implements ICollectionSerializable<Video>
    {
        @Override
        public Collection<Video> fromJsonAsList(String json)
        {
            return GsonUtility.getGson().fromJson( json, (new TypeToken<ArrayList<Video>>(){}.getType()) );
        }

        @Override
        public Collection<Video> fromJsonAsList(Reader reader)
        {
            return GsonUtility.getGson().fromJson( reader, (new TypeToken<ArrayList<Video>>(){}.getType()) );
        }
    }

    /**
     * Parsing into getClass() lets Gson read the element type ArrayList<Video> from this class's
     * generic superclass. The result is a new instance, not this one.
     */
    public static class PaginatedCollectionSerializer extends PaginatedResult<ArrayList<Video>> implements IPaginatedCollectionSerializable<Video>
    {
        @Override
        public PaginatedResult<ArrayList<Video>> fromJsonAsList(String json)
        {
            return GsonUtility.getGson().fromJson( json, getClass() );
        }

        @Override
        public PaginatedResult<ArrayList<Video>> fromJsonAsList(Reader reader)
        {
            return GsonUtility.getGson().fromJson( reader, getClass() );
        }
    }

    private String adVideoId;
    private Description description;
    private int duration;
    private int episodeNumber;
    private License license;
    private ParentalControlInfo parental;
    private Marker progress;
    private Season season;
    private Show show;
    private List<String> tags;

    @Override
    public String getAdVideoId()
    {
        return adVideoId;
    }

    @Override
    public Description getDescription()
    {
        return description;
    }

    @Override
    public int getDuration()
    {
        return duration;
    }

    @Override
    public int getEpisodeNumber()
    {
        return episodeNumber;
    }

    @Override
    public License getLicense()
    {
        return license;
    }

    @Override
    public ParentalControlInfo getParental()
    {
        return parental;
    }

    @Override
    public Marker getProgress()
    {
        return progress;
    }

    public void setProgress(Marker progress)
    {
        this.progress = progress;
    }

    @Override
    public Season getSeason()
    {
        return season;
    }

    @Override
    public Show getShow()
    {
        return show;
    }

    public void setShow(Show show)
    {
        this.show = show;
    }

    @Override
    public List<String> getTags()
    {
        return tags;
    }

    protected Video()
    {
        // Gson builds instances through the no-arg constructor, so deserialized Videos start as
        // EPISODE.
        this.setTypeEnum( TypeEnum.EPISODE );
    }

    /**
     * Copies a video from another model. Nested values are rebuilt as this package's classes; the
     * progress marker is copied as a new Marker, the networks as new NetworkInfos, and a null copy
     * leaves everything unset.
     */
    public Video(IVideo copy)
    {
        super( copy );
        // Runs after the super copy, so it replaces whatever type the copy carried. It also takes
        // effect when the copy is null, because the null check comes afterwards.
        this.setTypeEnum( TypeEnum.EPISODE );
        if ( copy == null )
        {
            return;
        }

        // Readers build the app's model from the first network and its air date.
        List<NetworkInfo> networks = new ArrayList<>();
        // A copy without networks gets an empty list rather than null.
        if ( copy.getNetworks() != null )
        {
            Stream.of( copy.getNetworks() ).forEach( network -> networks.add( new NetworkInfo( network ) ) );
        }
        this.setNetworks( networks );
        this.adVideoId = copy.getAdVideoId();
        // Description, license, parental info and season are rebuilt even when the source returns
        // null for them. Progress and show, below, stay null when they are absent.
        this.description = new Description( copy.getDescription() );
        this.duration = copy.getDuration();
        this.episodeNumber = copy.getEpisodeNumber();
        this.license = new License( copy.getLicense() );
        this.parental = new ParentalControlInfo( copy.getParental() );
        this.progress = ( copy.getProgress() == null ) ? null : new Marker( copy.getProgress() );
        this.season = new Season( copy.getSeason() );
        this.show = ( copy.getShow() == null ) ? null : new Show( copy.getShow() );
        // The tags list is stored exactly as the copy returns it; no new list is built.
        this.tags = copy.getTags();
    }
}
