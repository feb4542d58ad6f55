/*
 * Holds a standard text and a detailed text. They are copied from another IDescription or restored
 * from a Parcel, in the order writeToParcel uses: standard, then detailed.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.models.interfaces.api.IDescription;

public class Description implements Parcelable, IDescription {

    private String standard;
    private String detailed;

    @Override
    public String getStandard() { return standard; }

    @Override
    public String getDetailed() { return detailed; }

    public Description() {
        super();
    }

    /**
     * The source is used without a null check, so it must not be null. Facebook's copy
     * constructor, by contrast, accepts null.
     */
    public Description(IDescription description) {
        standard = description.getStandard();
        detailed = description.getDetailed();
    }

    protected Description(Parcel in) {
        standard = in.readString();
        detailed = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(standard);
        dest.writeString(detailed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Description> CREATOR = new Creator<Description>() {
        @Override
        public Description createFromParcel(Parcel in) {
            return new Description(in);
        }

        @Override
        public Description[] newArray(int size) {
            return new Description[size];
        }
    };
}
