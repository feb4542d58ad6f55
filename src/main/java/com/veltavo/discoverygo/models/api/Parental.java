/*
 * Carries a content rating and its list of content labels, copied from an IParentalControlInfo and
 * passed between Android components as a Parcelable. The Parcel constructor reads the rating and
 * then the labels, the same order writeToParcel writes them.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.models.interfaces.api.IParentalControlInfo;

import java.util.ArrayList;
import java.util.List;

public class Parental implements Parcelable, IParentalControlInfo {

    /**
     * Takes the rating and label list straight from the given info, so the info must not be null.
     */
    public Parental(IParentalControlInfo parentalControlInfo) {
        this.rating = parentalControlInfo.getRating();
        this.contentLabels = parentalControlInfo.getContentLabels();
    }

    private String rating;

    private List<String> contentLabels;

    @Override
    public String getRating() {
        return rating;
    }

    @Override
    public List<String> getContentLabels() {
        return contentLabels;
    }

    /*************************************************************************************************************
     * Parcelable
     *************************************************************************************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rating);
        dest.writeList(contentLabels);
    }

    protected Parental(Parcel in) {
        rating = in.readString();
        // Labels are read into a fresh list, so after unparceling they are never null, only empty
        // when nothing was written.
        contentLabels = new ArrayList<String>();
        in.readList(contentLabels, String.class.getClassLoader());
    }

    public static final Creator<Parental> CREATOR = new Creator<Parental>() {
        @Override
        public Parental createFromParcel(Parcel in) {
            return new Parental(in);
        }

        @Override
        public Parental[] newArray(int size) {
            return new Parental[size];
        }
    };
}
