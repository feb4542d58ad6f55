/*
 * Series model built on MediaContent that adds text fields, social pages, store links, a status
 * and series ids, plus Gson helpers for a single show and for arrays. Constructors set the type to
 * SERIES after MediaContent has set NULL. The setters for facebook, instagram, store info and
 * twitter each wrap the argument in a new model object. String fields and the seriesIds list are
 * kept as given.
 */
package com.veltavo.models.api;

import com.veltavo.ads.GsonUtility;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.ICollectionSerializable;
import com.veltavo.models.interfaces.api.IShow;
import com.veltavo.models.interfaces.api.ISocialMediaPage;
import com.veltavo.models.interfaces.api.IStoreInfo;
import com.veltavo.models.interfaces.api.ITwitter;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Show extends MediaContent implements IShow
{
    /**
     * The TypeToken keeps the Show element type through erasure, so Gson builds Show objects and
     * not generic maps.
     */
    public static class CollectionSerializer extends ArrayList<Show> implements ICollectionSerializable<Show>
    {
        @Override
        public Collection<Show> fromJsonAsList(String json)
        {
            //@formatter:off
            return GsonUtility.getGson().fromJson
            (
                json,
                (new TypeToken<ArrayList<Show>>(){}.getType())
            );
            //@formatter:on
        }

        @Override
        public Collection<Show> fromJsonAsList(Reader reader)
        {
            //@formatter:off
            return GsonUtility.getGson().fromJson
            (
                reader,
                (new TypeToken<ArrayList<Show>>(){}.getType())
            );
            //@formatter:on
        }
    }

    // ------------------------------------------------------------
    // Getter / Setter
    // ------------------------------------------------------------
    //@formatter:off
    private String about;
    private String callToAction;
    private String description;

    /**
     * Facebook and Instagram share the SocialMediaPage type; each holds a single page string.
     */
    private SocialMediaPage facebook;

    private String imdbLink;
    private SocialMediaPage instagram;
    private StoreInfo storeInfo;
    private String tunein;
    private Twitter twitter;

    private String status;
    /**
     * Kept as the caller's list, since neither setSeriesIds nor the copy constructor builds a new
     * one.
     */
    private List<String> seriesIds;
    //@formatter:on

    @Override
    public String getAbout()
    {
        return about;
    }

    @Override
    public String getCallToAction()
    {
        return callToAction;
    }

    @Override
    public String getDescription()
    {
        return description;
    }

    @Override
    public ISocialMediaPage getFacebook()
    {
        return facebook;
    }

    @Override
    public String getImdbLink()
    {
        return imdbLink;
    }

    @Override
    public ISocialMediaPage getInstagram()
    {
        return instagram;
    }

    @Override
    public IStoreInfo getStoreInfo()
    {
        return storeInfo;
    }

    @Override
    public String getTunein()
    {
        return tunein;
    }

    @Override
    public ITwitter getTwitter()
    {
        return twitter;
    }

    @Override
    public String getStatus()
    {
        return status;
    }

    @Override
    public List<String> getSeriesIds()
    {
        return seriesIds;
    }

    // ------------------------------------------------------------
    // CNTOR
    // ------------------------------------------------------------
    protected Show()
    {
        // Overrides the NULL type set by MediaContent's no-argument constructor, which runs first.
        this.setTypeEnum(TypeEnum.SERIES);
    }

    public Show(IShow copy)
    {
        super(copy);
        // Must follow super(copy), because MediaContent's copy constructor sets the type to NULL.
        this.setTypeEnum(TypeEnum.SERIES);

        if (copy == null)
        {
            return;
        }

        this.setCallToAction(copy.getCallToAction());
        this.setAbout(copy.getAbout());
        this.setDescription(copy.getDescription());
        // A null page in copy still becomes a non-null SocialMediaPage whose page is null, since
        // that class's copy constructor returns early on null.
        this.setFacebook(copy.getFacebook());
        this.setImdbLink(copy.getImdbLink());
        this.setInstagram(copy.getInstagram());
        this.setStoreInfo(copy.getStoreInfo());
        this.setTunein(copy.getTunein());
        this.setTwitter(copy.getTwitter());
        this.setStatus(copy.getStatus());
        this.setSeriesIds(copy.getSeriesIds());
    }

    // ------------------------------------------------------------
    // Setters
    // ------------------------------------------------------------

    public void setCallToAction(String callToAction)
    {
        this.callToAction = callToAction;
    }

    public void setAbout(String about)
    {
        this.about = about;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setFacebook(ISocialMediaPage facebook)
    {
        this.facebook = new SocialMediaPage(facebook);
    }

    public void setImdbLink(String imdbLink)
    {
        this.imdbLink = imdbLink;
    }

    public void setInstagram(ISocialMediaPage instagram)
    {
        this.instagram = new SocialMediaPage(instagram);
    }

    public void setStoreInfo(IStoreInfo storeInfo)
    {
        // new StoreInfo(null) gives a StoreInfo with all three store id fields null.
        this.storeInfo = new StoreInfo(storeInfo);
    }

    public void setTunein(String tunein)
    {
        this.tunein = tunein;
    }

    public void setTwitter(ITwitter twitter)
    {
        this.twitter = new Twitter(twitter);
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public void setSeriesIds(List<String> seriesIds)
    {
        this.seriesIds = seriesIds;
    }

    // ------------------------------------------------------------
    // fromJson
    // ------------------------------------------------------------
    @Override
    public Show fromJson(String json)
    {
        //@formatter:off
        return GsonUtility.getGson().fromJson
        (
            json,
            getClass()
        );
        //@formatter:on
    }

    /**
     * Both fromJson overloads return a new object and leave this instance unmodified. Because they
     * pass getClass(), an instance of a subclass deserializes into that subclass.
     */
    @Override
    public Show fromJson(Reader reader)
    {
        //@formatter:off
        return GsonUtility.getGson().fromJson
        (
            reader,
            getClass()
        );
        //@formatter:on
    }
}
