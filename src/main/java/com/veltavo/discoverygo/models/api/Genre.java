/*
 * Represents a genre with an optional logo on top of the shared content fields. It is built from
 * the SDK's genre type through fromSdk, or restored from a Parcel. The copy constructor lets the
 * base class take the shared fields and wraps any SDK logo in this package's Logo. Images set on a
 * genre are converted to this package's Image first. Several interface members return null here.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.models.interfaces.api.IGenre;
import com.veltavo.models.interfaces.api.IImageContainer;
import com.veltavo.models.interfaces.api.ILogo;

import java.util.List;

public class Genre extends ContentModel implements IContentModel, IGenre {

    protected Logo logo;

    public Genre() {
        super();
    }

    public Genre(IGenre genre) {
        super(genre);
        // Skipping a null logo leaves logo null, instead of passing null into the Logo
        // constructor.
        if (genre.getLogo() != null) {
            this.logo = new Logo(genre.getLogo());
        }
    }

    protected Genre(Parcel in) {
        super(in);
        // The logo is read after the base fields and goes through readValue, so a null logo stays
        // null.
        logo = (Logo) in.readValue(Logo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(logo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Genre> CREATOR = new Parcelable.Creator<Genre>() {
        @Override
        public Genre createFromParcel(Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(int size) {
            return new Genre[size];
        }
    };

    @Override
    public void setImage(com.veltavo.models.api.Image image) {
        super.setImage((Image) Image.fromSdk(image));
    }

    @Override
    public ILogo getLogo() {
        return logo;
    }

    /**
     * Returns null when no logo is set. Otherwise the logo supplies the greyscale URL.
     */
    public String getLogoGreyscaleUrl() {
        if (logo != null) {
            return logo.getGreyscaleUrl();
        } else {
            return null;
        }
    }

    /**
     * Wraps the SDK genre in this package's Genre through the copy constructor and returns it
     * typed as IGenre.
     */
    public static IGenre fromSdk(com.veltavo.models.api.Genre genre) {
        return new com.veltavo.discoverygo.models.api.Genre(genre);
    }

    @Override
    public List<? extends IImageContainer> getAlternateImages() {
        return null;
    }

    @Override
    public Network getPrimaryNetwork() {
        return null;
    }

    @Override
    public String getSocialUrl() {
        return null;
    }
}
