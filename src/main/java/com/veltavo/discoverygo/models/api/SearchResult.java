/*
 * Holds one search hit: description, tune-in text, Twitter and Facebook objects, genres, subgenres
 * and store information on top of the ContentModel fields. The fields have getters only, so
 * through its public methods the object is read-only once built. Parcelling writes the base fields
 * and then these seven in a fixed order that the Parcel constructor must mirror exactly.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;

import java.util.ArrayList;
import java.util.List;

public class SearchResult extends ContentModel {

    public SearchResult() {

    }

    private String description;

    private String tunein;
    private Twitter twitter;
    private Facebook facebook;

    private List<Genre> genres;
    private List<Subgenre> subgenres;

    private StoreInfo storeInfo;

    public String getDescription() {
        return description;
    }

    public String getTunein() {
        return tunein;
    }

    public Twitter getTwitter() {
        return twitter;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public List<Subgenre> getSubgenres() {
        return subgenres;
    }

    public StoreInfo getStoreInfo() {
        return storeInfo;
    }

    /*************************************************************************************************************
     * Parcelable
     *************************************************************************************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeValue records null as well as objects, so absent Twitter, Facebook or store info come
     * back as null; the two lists go through writeList.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeString(tunein);
        dest.writeValue(twitter);
        dest.writeValue(facebook);
        dest.writeList(genres);
        dest.writeList(subgenres);
        dest.writeValue(storeInfo);
    }

    protected SearchResult(Parcel in) {
        super(in);
        description = in.readString();
        tunein = in.readString();
        twitter = (Twitter) in.readValue(Twitter.class.getClassLoader());
        facebook = (Facebook) in.readValue(Facebook.class.getClassLoader());

        // Genres and subgenres are read into new lists, so they are non-null after unparceling
        // even if null lists were written.
        genres = new ArrayList<>();
        in.readList(genres, Genre.class.getClassLoader());

        subgenres = new ArrayList<>();
        in.readList(subgenres, Subgenre.class.getClassLoader());
        // Read last because writeToParcel writes store info last; moving either line shifts every
        // later read.
        storeInfo = (StoreInfo) in.readValue(StoreInfo.class.getClassLoader());

    }

    public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };


}
