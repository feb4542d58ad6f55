/*
 * Pair of logo image URLs, colour and greyscale. It is copied from any ILogo, such as the SDK Logo
 * through fromSdk, and parcelled as colour then greyscale.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.models.interfaces.api.ILogo;

public class Logo implements Parcelable, ILogo {

    private String colorUrl;
    private String greyscaleUrl;

    @Override
    public String getColorUrl() {
        return colorUrl;
    }

    @Override
    public String getGreyscaleUrl() {
        return greyscaleUrl;
    }

    /**
     * Leaves both URLs null; the class has no setters.
     */
    protected Logo () {
    }

    /**
     * Direct copy with no http-to-https rewrite, unlike Image. The argument must not be null.
     */
    public Logo(ILogo logo) {
        this.colorUrl = logo.getColorUrl();
        this.greyscaleUrl = logo.getGreyscaleUrl();
    }

    // Parcelable code

    protected Logo(Parcel in) {
        colorUrl = in.readString();
        greyscaleUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(colorUrl);
        dest.writeString(greyscaleUrl);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Logo> CREATOR = new Parcelable.Creator<Logo>() {
        @Override
        public Logo createFromParcel(Parcel in) {
            return new Logo(in);
        }

        @Override
        public Logo[] newArray(int size) {
            return new Logo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Accepts the SDK Logo because it is an ILogo, and returns a parcelable copy of its two URLs.
     */
    public static ILogo fromSdk(com.veltavo.models.api.Logo logo) {
        return new Logo(logo);
    }
}
