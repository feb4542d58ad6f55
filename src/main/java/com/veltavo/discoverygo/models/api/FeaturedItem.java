/*
 * Adds tune-in text and a call to action to a collection item, and parcels both strings after
 * everything CollectionItem writes. A Parcel written by a FeaturedItem must be read through
 * FeaturedItem's CREATOR. Reading it through CollectionItem's CREATOR leaves the two trailing
 * strings unread.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

public class FeaturedItem extends CollectionItem implements Parcelable {


    private String tunein;
    private String callToAction;

    public String getTunein() { return this.tunein; }

    public String getCallToAction() { return this.callToAction; }

    protected FeaturedItem(Parcel in) {
        super(in);
        tunein = in.readString();
        callToAction = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(tunein);
        dest.writeString(callToAction);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<FeaturedItem> CREATOR = new Parcelable.Creator<FeaturedItem>() {
        @Override
        public FeaturedItem createFromParcel(Parcel in) {
            return new FeaturedItem(in);
        }

        @Override
        public FeaturedItem[] newArray(int size) {
            return new FeaturedItem[size];
        }
    };
}
