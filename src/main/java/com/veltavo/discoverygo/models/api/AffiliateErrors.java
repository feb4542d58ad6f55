/*
 * Carries two untyped maps of errors, one for networks and one for assets, and passes them through
 * a Parcel. Both maps go through writeValue and readValue, so their keys and values must be types
 * a Parcel can write, and they are read back in the order they were written.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class AffiliateErrors implements Parcelable {

    private Map networks;
    private Map assets;

    /**
     * getNetworkCodeErrors returns the networks map and getAssetIdErrors returns the assets map,
     * so the getter names differ from the field names.
     */
    public Map getNetworkCodeErrors() { return networks; }
    public Map getAssetIdErrors() { return assets; }

    protected AffiliateErrors(Parcel in) {
        networks = (Map) in.readValue(Map.class.getClassLoader());
        assets = (Map) in.readValue(Map.class.getClassLoader());
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(networks);
        dest.writeValue(assets);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<AffiliateErrors> CREATOR = new Creator<AffiliateErrors>() {
        @Override
        public AffiliateErrors createFromParcel(Parcel in) {
            return new AffiliateErrors(in);
        }

        @Override
        public AffiliateErrors[] newArray(int size) {
            return new AffiliateErrors[size];
        }
    };
}
