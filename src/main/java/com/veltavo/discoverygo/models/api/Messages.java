/*
 * Content model wrapping one Entries object, written after the ContentModel state and restored
 * with the Entries class loader.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.messages.Entries;

public class Messages extends ContentModel {

    private Entries entries;

    public Entries getEntries() {
        return entries;
    }

    protected Messages(Parcel in) {
        super(in);
        // readValue needs the class loader to rebuild Entries; a null written by writeValue comes
        // back as null.
        entries = (Entries) in.readValue(Entries.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeValue records the value's type along with it, so the reader can restore the same
        // kind of object.
        dest.writeValue(entries);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Messages> CREATOR = new Parcelable.Creator<Messages>() {
        @Override
        public Messages createFromParcel(Parcel in) {
            return new Messages(in);
        }

        @Override
        public Messages[] newArray(int size) {
            return new Messages[size];
        }
    };

}
