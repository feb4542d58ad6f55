/*
 * Represents a season by its number and its show, built empty, from an SDK ISeason, or from a
 * parcel. The ISeason constructor converts each SDK link into this package's Link and stores the
 * list in the inherited links field; the show is filled only by parcel reading.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.annimon.stream.Stream;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.models.interfaces.api.ISeason;

import java.util.ArrayList;
import java.util.List;

public class Season extends ContentModel implements ISeason {

    public Season() {

    }

    /**
     * Always assigns a list to links, empty when the SDK season has no links; show stays null.
     */
    public Season(ISeason seasonInfo) {
        this.number = seasonInfo.getNumber();
        List<Link> links = new ArrayList<>();
        if(seasonInfo.getLinks() != null) {
            Stream.of(seasonInfo.getLinks()).forEach(link -> links.add(new Link(link)));
        }
        this.links = links;
    }

    private Show show;

    private int number;

    public Show getShow() {
        return show;
    }

    public int getNumber() {
        return number;
    }

    /*************************************************************************************************************
     * Parcelable
     *************************************************************************************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(show);
        // writeValue boxes number into an Integer, and the Parcel constructor casts it back to
        // Integer before unboxing, so these two steps must stay paired.
        dest.writeValue(number);
    }

    protected Season(Parcel in) {
        super(in);
        show = (Show) in.readValue(Show.class.getClassLoader());
        number = (Integer) in.readValue(int.class.getClassLoader());
    }

    public static final Parcelable.Creator<Season> CREATOR = new Parcelable.Creator<Season>() {
        @Override
        public Season createFromParcel(Parcel in) {
            return new Season(in);
        }

        @Override
        public Season[] newArray(int size) {
            return new Season[size];
        }
    };
}
