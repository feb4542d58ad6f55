/*
 * Represents a curated list with a description, social pages, pagination links and its items, and
 * serves as both an ICollection and an IContentModel. After the base fields, writeToParcel writes
 * the description, Twitter, Facebook, pagination and items in that order. The Parcel constructor
 * reads them back in the same order. The list reports no primary network.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.interfaces.ICollection;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;

import java.util.ArrayList;
import java.util.List;

public class Curatedlist extends ContentModel implements ICollection, IContentModel {

    private String description;
    private Twitter twitter;
    private Facebook facebook;
    private EmbedPagination embedPagination;
    private List<CuratedlistItem> items;

    public String getDescription() { return description; }

    public Twitter getTwitter() { return twitter; }

    public Facebook getFacebook() { return facebook; }

    @Override
    public List<CuratedlistItem> getItems() { return items; }

    @Override
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public EmbedPagination getEmbedPagination() {
        return embedPagination;
    }

    @Override
    public void setEmbedPagination(EmbedPagination pagination) {
        this.embedPagination = pagination;
    }

    protected Curatedlist(Parcel in) {
        super(in);
        description = in.readString();
        twitter = (Twitter) in.readValue(Twitter.class.getClassLoader());
        facebook = (Facebook) in.readValue(Facebook.class.getClassLoader());
        embedPagination = (EmbedPagination) in.readValue(EmbedPagination.class.getClassLoader());
        // The list is created before readList fills it, so a list that was parcelled as null comes
        // back empty.
        items = new ArrayList<>();
        in.readList(items, CuratedlistItem.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(description);
        dest.writeValue(twitter);
        dest.writeValue(facebook);
        dest.writeValue(embedPagination);
        dest.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Curatedlist> CREATOR = new Parcelable.Creator<Curatedlist>() {
        @Override
        public Curatedlist createFromParcel(Parcel in) {
            return new Curatedlist(in);
        }

        @Override
        public Curatedlist[] newArray(int size) {
            return new Curatedlist[size];
        }
    };

    @Override
    public Network getPrimaryNetwork() {
        return null;
    }
}
