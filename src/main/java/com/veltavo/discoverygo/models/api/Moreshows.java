/*
 * Holds a list of MoreshowsItem entries and its EmbedPagination behind ICollection. It parcels the
 * ContentModel state, then the items, then the pagination.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.interfaces.ICollection;

import java.util.ArrayList;
import java.util.List;

public class Moreshows extends ContentModel implements ICollection {

    /**
     * The non-null initial list gives readList a target during unparcelling.
     */
    private List<MoreshowsItem> items = new ArrayList<>();

    @Override
    public List<MoreshowsItem> getItems() {
        return items;
    }

    @Override
    public void setItems(List items) {
        this.items = items;
    }

    private EmbedPagination embedPagination;

    @Override
    public EmbedPagination getEmbedPagination() {
        return embedPagination;
    }

    @Override
    public void setEmbedPagination(EmbedPagination pagination) {
        this.embedPagination = pagination;
    }

    protected Moreshows(Parcel in) {
        super(in);
        // The order must match writeToParcel; readList adds to the existing empty list.
        in.readList(items, MoreshowsItem.class.getClassLoader());
        embedPagination = (EmbedPagination) in.readValue(EmbedPagination.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(items);
        // writeValue accepts a null pagination, and readValue returns it as null.
        dest.writeValue(embedPagination);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Moreshows> CREATOR = new Parcelable.Creator<Moreshows>() {
        @Override
        public Moreshows createFromParcel(Parcel in) {
            return new Moreshows(in);
        }

        @Override
        public Moreshows[] newArray(int size) {
            return new Moreshows[size];
        }
    };
}
