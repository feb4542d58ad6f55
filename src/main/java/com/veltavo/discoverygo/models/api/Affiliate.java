/*
 * Holds an affiliate record on top of the shared content fields and moves it through Android
 * Parcels. The Parcel constructor reads its fields in the same order writeToParcel writes them,
 * after the base class's fields, so the two methods must be changed together. The two logo URL
 * helpers hand off to the image kept by the base class, and they return null when no image is set.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;

public class Affiliate extends ContentModel {

    private Integer rank;
    private String grantType;
    private Boolean preferred;
    private String adHash;
    private String authClientId;

    public int getRank() { return rank; }
    public String getGrantType() { return grantType; }
    public Boolean getPreferred() { return preferred; }
    public String getAdHash() { return adHash; }
    public String getAuthClientId() { return authClientId; }

    public Affiliate() {
        super();
    }

    protected Affiliate(Parcel in) {
        super(in);
        // The read order must match writeToParcel: rank, grant type, the preferred flag as one
        // byte, ad hash, then client id.
        rank = in.readInt();
        grantType = in.readString();
        // The preferred flag is stored as one byte. A byte of 1 becomes true and any other byte
        // becomes false.
        preferred = in.readByte() == (byte) 1;
        adHash = in.readString();
        authClientId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(rank);
        dest.writeString(grantType);
        dest.writeByte((byte) (preferred ? 1 : 0));
        dest.writeString(adHash);
        dest.writeString(authClientId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Affiliate> CREATOR = new Parcelable.Creator<Affiliate>() {

        @Override
        public Affiliate createFromParcel(Parcel in) {
            return new Affiliate(in);
        }

        @Override
        public Affiliate[] newArray(int size) {
            return new Affiliate[size];
        }
    };

    /**
     * Returns null instead of failing when the base class holds no image. Otherwise the image
     * supplies the URL.
     */
    public String getLogoWhiteUrl() {
        if (getImage() != null) {
            return getImage().getLogoWhiteUrl();
        }
        return null;
    }

    public String getLogoColorUrl() {
        if (getImage() != null) {
            return getImage().getLogoColorUrl();
        }
        return null;
    }
}
