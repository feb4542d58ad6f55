/*
 * A collection of FeaturedItem entries with pagination links, exposed through ICollection. Unlike
 * EditorialCollection, items is null on a default-built instance and is created only in the Parcel
 * constructor, just before readList fills it. Items are parcelled before pagination and read back
 * in that order.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.interfaces.ICollection;

import java.util.ArrayList;
import java.util.List;

public class Featured extends ContentModel implements ICollection {

    private List<FeaturedItem> items;
    private EmbedPagination embedPagination;

    @Override
    public List<FeaturedItem> getItems() {
        return items;
    }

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

    public Featured() {
        super();
    }

    protected Featured(Parcel in) {
        super(in);
        // readList appends into the list it is given, so the list must exist first. A list that
        // was parcelled as null comes back empty.
        items = new ArrayList<>();
        in.readList(items, FeaturedItem.class.getClassLoader());
        embedPagination = (EmbedPagination) in.readValue(EmbedPagination.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(items);
        dest.writeValue(embedPagination);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Featured> CREATOR = new Parcelable.Creator<Featured>() {
        @Override
        public Featured createFromParcel(Parcel in) {
            return new Featured(in);
        }

        @Override
        public Featured[] newArray(int size) {
            return new Featured[size];
        }
    };
}
