/*
 * Holds a Twitter username and hashtag pair. It can be built from two strings, copied from any
 * ITwitter, or passed through a Parcel.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.models.interfaces.api.ITwitter;

public class Twitter implements Parcelable,ITwitter {

    @Override public String getUsername() {
        return this.username;
    }

    private String username, hashtag;

    @Override public String getHashtag() {
        return this.hashtag;
    }

    public Twitter() {
    }

    public Twitter(String username, String hashtag) {
        this.username = username;
        this.hashtag = hashtag;
    }

    /**
     * A null source leaves both username and hashtag null. Callers get an empty object instead of
     * having to check for null first.
     */
    public Twitter(ITwitter twitter) {
        if (twitter == null) return;
        this.username = twitter.getUsername();
        this.hashtag = twitter.getHashtag();
    }

    /**
     * Username is read before hashtag, the same order writeToParcel writes them. Swapping either
     * side alone would swap the two values.
     */
    protected Twitter(Parcel in) {
        this.username = in.readString();
        this.hashtag = in.readString();
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
        dest.writeString(this.hashtag);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Creator<Twitter> CREATOR = new Creator<Twitter>() {
        @Override
        public Twitter createFromParcel(Parcel in) {
            return new Twitter(in);
        }

        @Override
        public Twitter[] newArray(int size) {
            return new Twitter[size];
        }
    };
}
