/*
 * Holds a show's ids in three app stores, each wrapped in an InternalIdContainer. It can be copied
 * from any IStoreInfo or passed through a Parcel.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.models.interfaces.api.IIdContainer;
import com.veltavo.models.interfaces.api.IStoreInfo;

public class StoreInfo implements Parcelable, IStoreInfo {

    private InternalIdContainer googlePlay, iTunes, amazon;

    @Override public IIdContainer getGooglePlay() {
        return this.googlePlay;
    }

    @Override public IIdContainer getiTunes() {
        return this.iTunes;
    }

    @Override public IIdContainer getAmazon() {
        return this.amazon;
    }

    public StoreInfo() {
    }

    public StoreInfo(IStoreInfo storeinfo) {
        // With a null source all three containers stay null. This lets callers such as Show build
        // a StoreInfo without checking first.
        if (storeinfo == null) return;
        // InternalIdContainer reads getId() directly from its source, so a non-null source must
        // give non-null containers for all three stores.
        this.googlePlay = new InternalIdContainer(storeinfo.getGooglePlay());
        this.iTunes = new InternalIdContainer(storeinfo.getiTunes());
        this.amazon = new InternalIdContainer(storeinfo.getAmazon());
    }

    /**
     * The three values are read in the same order writeToParcel writes them. writeValue and
     * readValue carry null as a marker, so containers that were left null stay null after the
     * round trip.
     */
    protected StoreInfo(Parcel in) {
        this.googlePlay = (InternalIdContainer) in.readValue(InternalIdContainer.class.getClassLoader());
        this.iTunes = (InternalIdContainer) in.readValue(InternalIdContainer.class.getClassLoader());
        this.amazon = (InternalIdContainer) in.readValue(InternalIdContainer.class.getClassLoader());
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.googlePlay);
        dest.writeValue(this.iTunes);
        dest.writeValue(this.amazon);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Creator<StoreInfo> CREATOR = new Creator<StoreInfo>() {
        @Override
        public StoreInfo createFromParcel(Parcel in) {
            return new StoreInfo(in);
        }

        @Override
        public StoreInfo[] newArray(int size) {
            return new StoreInfo[size];
        }
    };

    /**
     * A mutable wrapper around one id string, copied from any IIdContainer. It is parcelled as a
     * single string.
     */
    public static class InternalIdContainer implements Parcelable, IIdContainer {

        private String id;

        @Override public String getId() {
            return this.id;
        }

        @Override public void setId(String id) {
            this.id = id;
        }

        protected InternalIdContainer(IIdContainer idContainer) {
            this.id = idContainer.getId();
        }

        protected InternalIdContainer(Parcel in) {
            this.id = in.readString();
        }

        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
        }

        @Override public int describeContents() {
            return 0;
        }

        public static final Creator<InternalIdContainer> CREATOR = new Creator<InternalIdContainer>() {
            @Override
            public InternalIdContainer createFromParcel(Parcel in) {
                return new InternalIdContainer(in);
            }

            @Override
            public InternalIdContainer[] newArray(int size) {
                return new InternalIdContainer[size];
            }
        };
    }
}
