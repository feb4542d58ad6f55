/*
 * Media item model layered on Content that holds an authenticated flag, networks, a main image,
 * alternate images, genres, subgenres and a social URL, plus Gson helpers for plain and paginated
 * JSON arrays. The copy constructor and the list setters rebuild each nested item as a new model
 * object and turn null or empty input into an empty list. setNetworks, by contrast, keeps the list
 * it is given. Both constructors set the type to TypeEnum.NULL after the Content part is built,
 * and subclasses such as Show set their own type afterwards.
 */
package com.veltavo.models.api;

import com.annimon.stream.Stream;
import com.veltavo.ads.GsonUtility;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.ICollectionSerializable;
import com.veltavo.models.interfaces.IPaginatedCollectionSerializable;
import com.veltavo.models.interfaces.api.IGenre;
import com.veltavo.models.interfaces.api.IImage;
import com.veltavo.models.interfaces.api.IImageContainer;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.ISubgenre;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MediaContent extends Content implements IMediaContent
{
    public static class CollectionSerializer extends ArrayList<MediaContent> implements ICollectionSerializable<MediaContent>
    {
        /**
         * The TypeToken keeps the MediaContent element type that ArrayList.class alone would lose,
         * so Gson builds MediaContent objects.
         */
        @Override
        public Collection<MediaContent> fromJsonAsList(String json)
        {
            //@formatter:off
            return GsonUtility.getGson().fromJson
            (
                json,
                (new TypeToken<ArrayList<MediaContent>>(){}.getType())
            );
            //@formatter:on
        }

        @Override
        public Collection<MediaContent> fromJsonAsList(Reader reader)
        {
            //@formatter:off
            return GsonUtility.getGson().fromJson
            (
                reader,
                (new TypeToken<ArrayList<MediaContent>>(){}.getType())
            );
            //@formatter:on
        }
    }
    
    /**
     * Its superclass fixes the type argument as ArrayList<MediaContent>, so passing getClass()
     * lets Gson resolve the element type from the class hierarchy without a TypeToken.
     */
    public static class PaginatedCollectionSerializer extends PaginatedResult<ArrayList<MediaContent>> implements IPaginatedCollectionSerializable<MediaContent>
    {
        @Override
        public PaginatedResult<ArrayList<MediaContent>> fromJsonAsList(String json)
        {            
            // Returns a newly built object; the serializer instance itself is not filled.
            return GsonUtility.getGson().fromJson( json, getClass() );
        }

        @Override
        public PaginatedResult<ArrayList<MediaContent>> fromJsonAsList(Reader reader)
        {
            return GsonUtility.getGson().fromJson( reader, getClass());
        }
    }
    
    @Override
    public boolean isAuthenticated()
    {
        return authenticated;
    }
    
    /***********************************************************************************************
     * Getter / Setters
     **********************************************************************************************/
    @Override
    public List<NetworkInfo> getNetworks()
    {
        return i_Networks;
    }

    @Override
    public void setNetworks(List<NetworkInfo> networks)
    {
        this.i_Networks = networks;
    }

    private boolean authenticated;
    /**
     * Written only by setNetworks or by Gson in the shown code, so it stays null otherwise.
     */
    private List<NetworkInfo> i_Networks;
    private List<ImageContainer> alternateImages;

    /**
     * Declared as Image, but setImage has two overloads: setImage(Image) keeps the given object,
     * while setImage(IImage) wraps it in a new Image.
     */
    private Image image;

    @Override
    public IImage getImage()
    {
        return image;
    }

    @Override
    public void setImage(Image image)
    {
        this.image = image;
    }

    @Override
    public List<? extends IImageContainer> getAlternateImages()
    {
        return alternateImages;
    }

    private String socialUrl;

    @Override
    public String getSocialUrl()
    {
        return socialUrl;
    }

    private List<Genre> genres;

    @Override
    public List<? extends IGenre> getGenres()
    {
        return genres;
    }

    private List<Genre> subgenres;

    @Override
    public List<? extends ISubgenre> getSubgenres()
    {
        return subgenres;
    }

    /***********************************************************************************************
     * CNTOR
     **********************************************************************************************/
    protected MediaContent()
    {
        // Gson calls a no-argument constructor when one exists, so deserialized instances also
        // start with the NULL type.
        this.setTypeEnum( TypeEnum.NULL );
    }

    public MediaContent(IMediaContent copy)
    {
        super( copy );
        // Placed after super(copy) so it replaces any type set by Content's constructor.
        this.setTypeEnum( TypeEnum.NULL );
        if ( copy == null )
        {
            return;
        }

        this.setAuthenticated( copy.isAuthenticated() );
        this.setAlternateImages( copy.getAlternateImages() );
        // copy.getImage() is typed IImage, so the overload that wraps it in a new Image is chosen.
        this.setImage( copy.getImage() );
        this.setSocialUrl( copy.getSocialUrl() );
        this.setGenres( copy.getGenres() );
        this.setSubgenres( copy.getSubgenres() );
    }

    public void setAuthenticated(boolean authenicated)
    {
        this.authenticated = authenicated;
    }

    /***********************************************************************************************
     * Setter
     **********************************************************************************************/

    // Alternate images
    public void setAlternateImages(List<? extends IImageContainer> images)
    {
        ArrayList<ImageContainer> list = new ArrayList<ImageContainer>();
        // Null and empty input both yield an empty list, so getAlternateImages returns a list
        // after this runs. Example: two containers in give two new ImageContainer objects.
        if ( images != null && !images.isEmpty() )
        {
            Stream.of( images ).forEach( image -> addAlternateImage( list, image ) );
        }
        this.alternateImages = list;
    }

    /**
     * Wraps one container in a new ImageContainer and appends it; it is called once per element by
     * the stream lambda above.
     */
    static void addAlternateImage(List<ImageContainer> list, IImageContainer image)
    {
        //@formatter:off
        list.add
        (
            new ImageContainer
            (
                image
            )
        );
        //@formatter:on
    }

    public void setImage(IImage image)
    {
        this.image = new Image( image );
    }

    public void setSocialUrl(String socialUrl)
    {
        this.socialUrl = socialUrl;
    }

    public void setGenres(List<? extends IGenre> genres)
    {
        ArrayList<Genre> list = new ArrayList<Genre>();
        // Same rule as alternate images: null or empty input gives an empty list of new Genre
        // objects.
        if ( genres != null && !genres.isEmpty() )
        {
            Stream.of( genres ).forEach( genre -> addGenre( list, genre ) );
        }
        this.genres = list;
    }

    static void addGenre(List<Genre> list, IGenre genre)
    {
        //@formatter:off
        list.add
        (
            new Genre
            (
                genre
            )
        );
        //@formatter:on
    }

    public void setSubgenres(List<? extends ISubgenre> subgenres)
    {
        // Each subgenre is stored as a Genre, so getSubgenres hands back Genre objects through the
        // ISubgenre view.
        ArrayList<Genre> list = new ArrayList<Genre>();
        if ( subgenres != null && !subgenres.isEmpty() )
        {
            Stream.of( subgenres ).forEach( subgenre -> addSubgenre( list, subgenre ) );
        }
        this.subgenres = list;
    }

    static void addSubgenre(List<Genre> list, ISubgenre subgenre)
    {
        //@formatter:off
        list.add
        (
            new Genre
            (
                subgenre
            )
        );
        //@formatter:on
    }
}
