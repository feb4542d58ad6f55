/*
 * Holds a show on the app side and can move it between Android components as a Parcelable. The
 * IShow constructor turns the nested objects of a source show into this package's types: Twitter,
 * Facebook, genre and subgenre lists, store info and alternate images. The Parcel constructor and
 * writeToParcel carry those same fields after the ContentModel fields. Helper methods give an
 * index letter for the name, find an alternate image by type, and put the primary network id into
 * a link template.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.annimon.stream.Stream;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.models.api.NetworkInfo;
import com.veltavo.models.api.SocialMediaPage;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IImageContainer;
import com.veltavo.models.interfaces.api.INetworkInfo;
import com.veltavo.models.interfaces.api.IShow;
import com.veltavo.models.interfaces.api.ISocialMediaPage;

import java.util.ArrayList;
import java.util.List;

public class Show extends ContentModel implements IContentModel, IShow {

    private String about, callToAction, description, tunein, status, imdbLink, socialUrl;

    private Twitter twitter;
    private List<String> seriesIds;
    private Facebook facebook;
    private List<Genre> genres;
    private List<Subgenre> subgenres;
    private StoreInfo storeInfo;
    private boolean authenticated;

    @Override public String getAbout() {
        return this.about;
    }

    @Override public String getCallToAction() { return this.callToAction; }

    @Override public String getDescription() {
        return this.description;
    }

    @Override public String getTunein() {
        return this.tunein;
    }

    @Override public Twitter getTwitter() {
        return this.twitter;
    }

    @Override public String getStatus() {
        return this.status;
    }

    @Override public List<String> getSeriesIds() { return this.seriesIds; }

    @Override public Facebook getFacebook() { return this.facebook; }

    @Override public String getImdbLink() {
        return this.imdbLink;
    }

    @Override public ISocialMediaPage getInstagram() {
        return instagram;
    }

    private SocialMediaPage instagram;

    @Override public List<Genre> getGenres() {
        return this.genres;
    }

    @Override public List<Subgenre> getSubgenres() {
        return this.subgenres;
    }

    @Override public StoreInfo getStoreInfo() {
        return this.storeInfo;
    }

    @Override public boolean isAuthenticated() {
        return this.authenticated;
    }

    /**
     * Each NetworkInfo is converted with Network.fromSdk and cast to Network, and the whole list
     * goes to the base class's domain network list. The result must be a Network instance, or the
     * cast throws ClassCastException.
     */
    @Override public void setNetworks(List<NetworkInfo> networks) {
        List<Network> returnedNetworks = new ArrayList<>();
        Stream.of(networks).forEach(network -> {
            returnedNetworks.add((Network)Network.fromSdk(network));
        });
        super.setDomainNetworks(returnedNetworks);
    }

    private List<AlternateImage> alternateImages;

    @Override public List<? extends IImageContainer> getAlternateImages() {
        return alternateImages;
    }

    @Override public void setImage(com.veltavo.models.api.Image image) {

    }

    @Override public String getSocialUrl() {
        return socialUrl;
    }

    @Override public List<? extends INetworkInfo> getNetworks() {
        return null;
    }

    public Show() {
    }

    /**
     * Runs after the base class has copied the shared content fields. Any null source list becomes
     * an empty list here, so shows built this way have non-null genres, subgenres and alternate
     * images.
     */
    public Show(IShow show) {
        super(show);
        this.description = show.getDescription();
        this.tunein = show.getTunein();
        // The Twitter constructor accepts null and leaves both strings null, so this field holds
        // an empty object rather than null.
        this.twitter = new Twitter(show.getTwitter());
        this.facebook = new Facebook(show.getFacebook());
        List<Genre> genreList = new ArrayList<>();
        if (show.getGenres() != null) {
            Stream.of(show.getGenres()).forEach(genre -> {
                genreList.add(new Genre(genre));
            });
        }
        this.genres = genreList;

        List<Subgenre> subgenreList = new ArrayList<>();
        if (show.getSubgenres() != null) {
            Stream.of(show.getSubgenres()).forEach(subgenre -> {
                subgenreList.add(new Subgenre(subgenre));
            });
        }
        this.subgenres = subgenreList;

        // StoreInfo also accepts a null source and leaves its three id containers null.
        this.storeInfo = new StoreInfo(show.getStoreInfo());

        List<AlternateImage> alternateImageList = new ArrayList<>();
        if (show.getAlternateImages() != null) {
            Stream.of(show.getAlternateImages()).forEach(alternateImage -> {
                alternateImageList.add(new AlternateImage(alternateImage));
            });
        }
        this.alternateImages = alternateImageList;
    }

    /**
     * Reads happen in the exact order writeToParcel writes, after the base class's fields. If
     * either side changes order alone, every later value is read into the wrong field.
     */
    protected Show(Parcel in) {
        super(in);
        this.description = in.readString();
        this.tunein = in.readString();
        this.twitter = (Twitter) in.readValue(Twitter.class.getClassLoader());
        this.facebook = (Facebook) in.readValue(Facebook.class.getClassLoader());
        this.genres = new ArrayList<>();
        in.readList(this.genres, Genre.class.getClassLoader());
        this.subgenres = new ArrayList<>();
        in.readList(this.subgenres, Subgenre.class.getClassLoader());
        this.storeInfo = (StoreInfo) in.readValue(StoreInfo.class.getClassLoader());
        this.alternateImages = new ArrayList<>();
        in.readList(this.alternateImages, Image.class.getClassLoader());
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.description);
        dest.writeString(this.tunein);
        dest.writeValue(this.twitter);
        dest.writeValue(this.facebook);
        dest.writeList(this.genres);
        dest.writeList(this.subgenres);
        dest.writeValue(this.storeInfo);
        dest.writeList(this.alternateImages);
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Upper-cases the first character of the name and keeps it only if it is a plain letter from A
     * to Z. Anything else maps to '#', so "deadliest" gives 'D' and "24 Hours" gives '#'. The name
     * must be non-null and non-empty, or charAt(0) throws.
     */
    public char getCharacterRepresentative(){
        char c = getName().toUpperCase().charAt(0);
        if(c >= 'A' && c <= 'Z'){
            return c;
        }
        return '#';
    }

    /**
     * Compares types by their getValue() strings, not by identity, and returns the image of the
     * first match. It returns null when the list is null, empty or has no match.
     */
    public Image getAlternateImage(TypeEnum typeEnum){
        if(alternateImages == null || alternateImages.size() == 0){
            return null;
        }

        for(AlternateImage alternateImage : alternateImages){
            if(alternateImage.getTypeEnum().getValue().equals(typeEnum.getValue())){
                return alternateImage.getImage();
            }
        }

        return null;
    }

    /**
     * Replaces every "{networkId}" with the primary network's id, so "/show/{networkId}/x" with id
     * "n1" becomes "/show/n1/x". A null href is returned as is. A non-null href needs a primary
     * network.
     */
    public String getShowPageHref(String href){
        if(href != null) {
            href = href.replace("{networkId}", getPrimaryNetwork().getId());
        }
        return href;
    }

    public static IShow fromSdk(com.veltavo.models.api.Show show)
    {
        return new Show(show);
    }

    /**
     * Android uses this to rebuild a Show from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<Show> CREATOR = new Parcelable.Creator<Show>() {
        @Override
        public Show createFromParcel(Parcel in) {
            return new Show(in);
        }

        @Override
        public Show[] newArray(int size) {
            return new Show[size];
        }
    };
}
