/*
 * Holds a recent-content collection made of a query string, a list of collection items and the
 * embedded pagination, exposed through ICollection so paging code can read and replace items and
 * pagination. Parcelling writes the ContentModel fields first, then items and pagination, and the
 * Parcel constructor must read them back in that order.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.interfaces.ICollection;

import java.util.ArrayList;
import java.util.List;

public class Recent extends ContentModel implements Parcelable, ICollection {

    private String query;

    /**
     * Initialised to an empty list, so getItems never returns null before setItems is called.
     */
    private List<CollectionItem> items = new ArrayList<>();

    private EmbedPagination embedPagination;

    public String getQuery() {
        return query;
    }

    public List<CollectionItem> getItems() {
        return items;
    }

    /**
     * Keeps a reference to the passed list instead of a copy.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public EmbedPagination getEmbedPagination() {
        return embedPagination;
    }

    public void setEmbedPagination(EmbedPagination embedPagination) {
        this.embedPagination = embedPagination;
    }

    /*************************************************************************************************************
     * Parcelable
     *************************************************************************************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Query is not written, so it is null on an instance rebuilt from a parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeList(items);
        dest.writeValue(embedPagination);
    }

    protected Recent(Parcel in) {
        super(in);
        items = new ArrayList<>();
        in.readList(items, CollectionItem.class.getClassLoader());
        embedPagination = (EmbedPagination) in.readValue(EmbedPagination.class.getClassLoader());
    }

    public static final Creator<Recent> CREATOR = new Creator<Recent>() {
        @Override
        public Recent createFromParcel(Parcel in) {
            return new Recent(in);
        }

        @Override
        public Recent[] newArray(int size) {
            return new Recent[size];
        }
    };
}
