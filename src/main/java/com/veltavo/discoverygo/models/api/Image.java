/*
 * Image data with three logo URLs layered on the inherited alternate-image state. It can be copied
 * from any IImage, including the SDK model through fromSdk. It travels between Android components
 * as a Parcel, where the superclass state is written first and the three URLs follow in a fixed
 * order.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.annimon.stream.Stream;
import com.veltavo.models.interfaces.api.IImage;
import com.veltavo.models.interfaces.api.ILink;

import java.util.ArrayList;
import java.util.List;

public class Image extends AlternateImage implements IImage {

    /**
     * Raw URL as received. The getter below upgrades it in place, so once it has been read, the
     * field and any later parcel hold the https form.
     */
    private String logoColorUrl;
    private String logoGreyscaleUrl;
    private String logoWhiteUrl;

    @Override
    public String getLogoColorUrl() {
        if (logoColorUrl != null) {
            logoColorUrl = logoColorUrl.replace("http://", "https://");
        }
        return logoColorUrl;
    }

    @Override
    public String getLogoGreyscaleUrl() {
        if (logoGreyscaleUrl != null) {
            logoGreyscaleUrl = logoGreyscaleUrl.replace("http://", "https://");
        }
        return logoGreyscaleUrl;
    }

    @Override
    public String getLogoWhiteUrl() {
        if (logoWhiteUrl != null) {
            logoWhiteUrl = logoWhiteUrl.replace("http://", "https://");
        }
        return logoWhiteUrl;
    }

    public Image() {
        super();
    }

    public Image(IImage image) {
        // A null source leaves all three URLs null and the links as the implicit super() left
        // them.
        if (image == null) {
            return;
        }
        this.logoColorUrl = image.getLogoColorUrl();
        this.logoGreyscaleUrl = image.getLogoGreyscaleUrl();
        this.logoWhiteUrl = image.getLogoWhiteUrl();

        // Each link is wrapped in a new Link, so this copy does not hold the source's link
        // objects.
        List<Link> links = new ArrayList<>();
        Stream.of(image.getLinks()).forEach((ILink link) -> links.add(new Link(link)));
        this.links = links;
    }

    // Parcelable code

    protected Image(Parcel in) {
        // Reads must mirror writeToParcel: superclass state first, then the colour, greyscale and
        // white URLs.
        super(in);
        logoColorUrl = in.readString();
        logoGreyscaleUrl = in.readString();
        logoWhiteUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(logoColorUrl);
        dest.writeString(logoGreyscaleUrl);
        dest.writeString(logoWhiteUrl);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    static IImage fromSdk(com.veltavo.models.api.Image image) {
        return new Image(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
