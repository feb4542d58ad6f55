/*
 * Describes an alternate image and the platform names it applies to. It can be built empty, from
 * another IImageContainer, or from a Parcel. writeToParcel writes a marker int before the platform
 * list, and the reader fills the list only when it reads that marker back. A null list therefore
 * comes back as an empty list, not as null.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.models.interfaces.api.IImageContainer;

import java.util.ArrayList;
import java.util.List;

public class AlternateImage extends ContentModel implements IImageContainer {

    private List<String> platforms;
    public List<String> getPlatforms() {
        return platforms;
    }
    public void setPlatforms(List<String> platforms) {
        this.platforms = platforms;
    }

    public AlternateImage() {
        super();
    }

    /**
     * Copies only the type and the reference to the source's platform list. All other base fields
     * keep their defaults.
     */
    public AlternateImage(IImageContainer imageContainer) {
        super();
        setType(imageContainer.getType());
        this.platforms = imageContainer.getPlatforms();
    }

    protected AlternateImage(Parcel in) {
        super(in);
        this.platforms = new ArrayList<>();
        // A null list was written as 0. Any value other than the marker leaves platforms as the
        // empty list created above.
        if (in.readInt() == HAS_PLATFORMS) {
            in.readList(platforms, String.class.getClassLoader());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.platforms == null ? 0 : HAS_PLATFORMS);
        if (this.platforms != null) {
            dest.writeList(this.platforms);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AlternateImage> CREATOR = new Parcelable.Creator<AlternateImage>() {
        @Override
        public AlternateImage createFromParcel(Parcel in) {
            return new AlternateImage(in);
        }

        @Override
        public AlternateImage[] newArray(int size) {
            return new AlternateImage[size];
        }
    };

    /**
     * Marker int that writeToParcel writes when a platform list follows. The reader compares
     * against this same value, so both sides must use it.
     */
    private static int HAS_PLATFORMS = 98543765;

    @Override
    public void setImage(com.veltavo.models.api.Image image) {
        super.setImage((Image) Image.fromSdk(image));
    }
}
