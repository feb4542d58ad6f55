/*
 * Pairs the base content fields with a single EditorialCollection and parcels that collection
 * after them. The only constructor declared here takes a Parcel, so in this code instances are
 * created through CREATOR.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;

public class CuratedListWithItems extends ContentModel {

    public EditorialCollection item;

    protected CuratedListWithItems(Parcel in) {
        super(in);
        // readValue reads the type tag that writeValue wrote, so a null item comes back as null.
        item = (EditorialCollection) in.readValue(EditorialCollection.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(item);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CuratedListWithItems> CREATOR = new Parcelable.Creator<CuratedListWithItems>() {
        @Override
        public CuratedListWithItems createFromParcel(Parcel in) {
            return new CuratedListWithItems(in);
        }

        @Override
        public CuratedListWithItems[] newArray(int size) {
            return new CuratedListWithItems[size];
        }
    };
}
