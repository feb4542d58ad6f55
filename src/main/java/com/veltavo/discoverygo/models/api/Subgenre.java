package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.models.interfaces.api.IImageContainer;
import com.veltavo.models.interfaces.api.ILogo;
import com.veltavo.models.interfaces.api.ISubgenre;

import java.util.List;

/**
 * A subgenre content model that holds a Genre built from the same source object. Image, alternate
 * images, logo and social URL are all delegated to that genre, and the genre is parcelled after
 * the ContentModel fields.
 */
public class Subgenre extends ContentModel implements ISubgenre {

    public Genre getGenre() {
        return this.genre;
    }

    private Genre genre;

    public Subgenre() {
    }

    public Subgenre(ISubgenre subgenre) {
        super(subgenre);
        // The genre is built from this same ISubgenre source, not from a separate parent object.
        this.genre = new Genre(subgenre);
    }

    /**
     * The genre is read after the base fields, matching the order in writeToParcel.
     */
    protected Subgenre(Parcel in) {
        super(in);
        this.genre = (Genre) in.readValue(Genre.class.getClassLoader());
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(this.genre);
    }

    @Override public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Subgenre> CREATOR = new Parcelable.Creator<Subgenre>() {
        @Override
        public Subgenre createFromParcel(Parcel in) {
            return new Subgenre(in);
        }

        @Override
        public Subgenre[] newArray(int size) {
            return new Subgenre[size];
        }
    };

    /**
     * The delegating methods need the genre. The no-arg constructor leaves it null, so calling
     * them on such an instance throws NullPointerException.
     */
    @Override public void setImage(com.veltavo.models.api.Image image) {
        getGenre().setImage(image);
    }

    @Override public List<? extends IImageContainer> getAlternateImages() {
        return getGenre().getAlternateImages();
    }

    @Override public ILogo getLogo() {
        return getGenre().getLogo();
    }

    @Override public String getSocialUrl() {
        return getGenre().getSocialUrl();
    }
}
