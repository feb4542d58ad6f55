/*
 * Holds the first, next, last and previous page links of a paged response and parcels them. The
 * write order is first, next, last, prev, which differs from the getter order. The Parcel
 * constructor must keep reading in that write order, or values end up in the wrong fields.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

public class EmbedPagination implements Parcelable {

    private String first;
    private String next;
    private String last;
    private String prev;

    /**
     * Leaves every link null until it is filled in elsewhere. writeString and readString carry
     * those nulls through a Parcel unchanged.
     */
    public EmbedPagination() {
        super();
        first = null;
        next = null;
        last = null;
        prev = null;
    }

    protected EmbedPagination(Parcel in) {
        first = in.readString();
        next = in.readString();
        last = in.readString();
        prev = in.readString();
    }

    public String getFirst() { return first; }

    public String getNext() { return next; }

    public String getPrev() { return prev; }

    public String getLast() { return last; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(first);
        dest.writeString(next);
        dest.writeString(last);
        dest.writeString(prev);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EmbedPagination> CREATOR = new Creator<EmbedPagination>() {
        @Override
        public EmbedPagination createFromParcel(Parcel in) {
            return new EmbedPagination(in);
        }

        @Override
        public EmbedPagination[] newArray(int size) {
            return new EmbedPagination[size];
        }
    };
}
