/*
 * Content model holding tune-in text and an href. It reports no primary network, and it is
 * parcelled after the ContentModel state in the order tunein, href.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;

public class Manual extends ContentModel implements IContentModel {

    /**
     * Neither field has a setter; in this class they are set only by the Parcel constructor.
     */
    private String tunein;
    private String href;

    public String getTunein() {
        return tunein;
    }

    public String getHref() {
        return href;
    }

    public Manual() {
    }

    /**
     * Reads in the same order that writeToParcel writes: superclass state, then tunein, then href.
     */
    protected Manual(Parcel in) {
        super(in);
        tunein = in.readString();
        href = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(tunein);
        dest.writeString(href);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always null, so code that asks a manual entry for its network gets nothing instead of the
     * base-class result.
     */
    @Override
    public Network getPrimaryNetwork() {
        return null;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Manual> CREATOR = new Parcelable.Creator<Manual>() {
        @Override
        public Manual createFromParcel(Parcel in) {
            return new Manual(in);
        }

        @Override
        public Manual[] newArray(int size) {
            return new Manual[size];
        }
    };
}
