/*
 * Wraps a single page string for ISocialMediaPage. The string is copied from another page object
 * or restored from a Parcel.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.models.interfaces.api.ISocialMediaPage;

public class Facebook implements Parcelable, ISocialMediaPage {

    private String page;

    @Override
    public String getPage() {
        return page;
    }

    public Facebook() {
        super();
    }

    /**
     * A null source is accepted and leaves page null, so callers can pass an optional page
     * straight through.
     */
    public Facebook(ISocialMediaPage socialMediaPage) {
        super();
        if (socialMediaPage == null) return;
            this.page = socialMediaPage.getPage();
    }

    protected Facebook(Parcel in) {
        page = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so a missing page round-trips as null.
        dest.writeString(page);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Facebook> CREATOR = new Creator<Facebook>() {
        @Override
        public Facebook createFromParcel(Parcel in) {
            return new Facebook(in);
        }

        @Override
        public Facebook[] newArray(int size) {
            return new Facebook[size];
        }
    };

}
