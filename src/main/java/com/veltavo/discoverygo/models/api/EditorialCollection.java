/*
 * A collection of CollectionItem entries plus pagination links, exposed through ICollection. The
 * items field starts as an empty list, and the Parcel constructor relies on that because readList
 * appends into the existing list. Items are written before pagination, and reading follows the
 * same order.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.interfaces.ICollection;

import java.util.ArrayList;
import java.util.List;

public class EditorialCollection extends ContentModel implements ICollection {

    /**
     * Initialised where it is declared, so a new instance starts with an empty list. setItems can
     * still replace it with any list, including null.
     */
    private List<CollectionItem> items = new ArrayList<>();
    private EmbedPagination embedPagination;

    @Override
    public List<CollectionItem> getItems() {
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

    protected EditorialCollection(Parcel in) {
        super(in);
        // Field initialisers run after super(in) returns and before this line, so items is already
        // an empty list when readList fills it.
        in.readList(items, CollectionItem.class.getClassLoader());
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

    public static final Parcelable.Creator<EditorialCollection> CREATOR = new Parcelable.Creator<EditorialCollection>() {
        @Override
        public EditorialCollection createFromParcel(Parcel in) {
            return new EditorialCollection(in);
        }

        @Override
        public EditorialCollection[] newArray(int size) {
            return new EditorialCollection[size];
        }
    };
}
