/*
 * Licence window with an optional affiliate, whose start and end dates are kept as text and parsed
 * on each read. It can be built from another ILicense, and it is parcelled in the order start,
 * end, affiliate.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.models.interfaces.api.ILicense;

import java.util.Date;

public class License implements Parcelable, ILicense {

    public String startDate;
    private String endDate;
    private Affiliate affiliate;

    @Override
    public Date getStartDate() {
        // Parses the stored text on every call instead of caching a Date.
        return DateTimeUtils.parseDate(startDate);
    }

    @Override
    public Date getEndDate() {
        return DateTimeUtils.parseDate(endDate);
    }

    public License() {
    }

    public License(ILicense license) {
        // Stores each source Date as its toString() text for the getters to parse later, so both
        // dates must be non-null. The affiliate stays null here.
        this.startDate = license.getStartDate().toString();
        this.endDate = license.getEndDate().toString();
    }

    protected License(Parcel in) {
        startDate = in.readString();
        endDate = in.readString();
        // readValue needs the Affiliate class loader to rebuild the object; a null written by
        // writeValue comes back as null.
        affiliate = (Affiliate) in.readValue(Affiliate.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeValue(affiliate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<License> CREATOR = new Parcelable.Creator<License>() {
        @Override
        public License createFromParcel(Parcel in) {
            return new License(in);
        }

        @Override
        public License[] newArray(int size) {
            return new License[size];
        }
    };
}
