/*
 * Holds one network as the app's content model and as an INetworkInfo, built either from parsed
 * fields or from an SDK network through fromSdk and the INetworkInfo constructor. Logo and color
 * lookups scan the alternateImages and alternateColors lists for the first matching entry, while
 * the greyscale and color logo URLs come from the inherited image. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them, after the ContentModel fields
 * handled by super.
 */
package com.veltavo.discoverygo.models.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.enums.ColorEnum;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.models.api.NetworkInfo;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.INetworkInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Network extends ContentModel implements INetworkInfo {

    /**
     * Kept as text and parsed again on each getAirDate call, so the SDK constructor stores the
     * Date's toString form here.
     */
    private String airDate;
    private String code;
    private String color;
    private List<Image> alternateImages;
    private List<Color> alternateColors;
    /**
     * Boxed so an absent value stays null; isPrimary and writeToParcel both treat null as false,
     * so a null primary comes back from a parcel as false.
     */
    private Boolean primary;
    private int rank;
    private VendorTags vendorTags;
    private String comScoreId;

    public List<CuratedListWithItems> items;

    public Network() {
        // Empty
    }

    /**
     * Copies only the air date, code, primary flag and name; images, colors, rank and vendor tags
     * stay null or zero.
     */
    public Network(INetworkInfo networkInfo) {
        if (networkInfo.getAirDate() != null) {
            this.airDate = networkInfo.getAirDate().toString();
        }
        this.code = networkInfo.getCode();
        this.primary = networkInfo.isPrimary();
        this.name = networkInfo.getName();
    }

    public List<Image> getAlternateImages() {
        return alternateImages;
    }

    @Override
    public void setImage(com.veltavo.models.api.Image image) {
        // empty
    }

    /**
     * Returns the first Android logo among the alternate images with its size template filled,
     * e.g. "...?h={height}&w={width}" becomes "...?h=100&w=", or "" when no image matches.
     */
    public String getLogoImageLink(RelEnum relEnum) {
        for (Image image : alternateImages) {
            if (image.getTypeEnum() == TypeEnum.GO_LOGO_IMAGE && image.getPlatforms().contains(TypeEnum.PLATFORMS_ANDROID.getValue())) {
                return image.getImage().getLinksHref(relEnum).replace("{height}", "100").replace("{width}", "");
            }
        }
        return "";
    }

    public List<Color> getAlternateColors() {
        return alternateColors;
    }

    /**
     * Compares colorEnum's value with each entry's type and parses the first hit; returns -1, the
     * same int as opaque white, when nothing matches.
     */
    public int getColor(ColorEnum colorEnum) {
        for (Color color : alternateColors) {
            if (color.type.equals(colorEnum.getValue())) {
                return android.graphics.Color.parseColor(color.color);
            }
        }
        return -1;
    }

    @Override
    public Date getAirDate() {
        return DateTimeUtils.parseDate(this.airDate);
    }

    @Override
    public String getCode() {
        return this.code;
    }

    @Override
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Parses the single color string; Color.parseColor throws IllegalArgumentException for text it
     * cannot read, such as a value without a leading '#'.
     */
    public int getColor() {
        return android.graphics.Color.parseColor(color);
    }

    @Override
    public boolean isPrimary() {
        return primary != null && primary;
    }

    @Override
    public void setIsPrimary(boolean isPrimary) {
        this.primary = isPrimary;
    }

    @Override
    public Network getPrimaryNetwork() {
        return null;
    }

    /**
     * Null when no vendor tags were set, otherwise the Nielsen id they carry.
     */
    public String getNielsenSubBrand() {
        if (vendorTags != null) {
            return vendorTags.getNielsenId();
        }
        return null;
    }

    public String getComScoreId() {
        return comScoreId;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Both logo URL getters return null when the inherited image is absent.
     */
    public String getLogoGreyscaleUrl() {
        if (this.getImage() != null) {
            return this.getImage().getLogoGreyscaleUrl();
        } else {
            return null;
        }
    }

    public String getLogoColorUrl() {
        if (this.getImage() != null) {
            return this.getImage().getLogoColorUrl();
        } else {
            return null;
        }
    }


    /*************************************************************************************************************
     * Parcelable
     *************************************************************************************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    protected Network(Parcel in) {
        super(in);
        airDate = in.readString();
        code = in.readString();
        color = in.readString();
        alternateImages = new ArrayList<>();
        in.readList(alternateImages, Image.class.getClassLoader());
        alternateColors = new ArrayList<>();
        in.readList(alternateColors, Color.class.getClassLoader());
        // Read as a single byte flag: 0x01 means true, any other value false.
        primary = in.readByte() == 0x01;
        rank = in.readInt();
        // readValue pairs with writeValue, which also records null, so absent vendor tags
        // round-trip as null.
        vendorTags = (VendorTags) in.readValue(VendorTags.class.getClassLoader());
        comScoreId = in.readString();
        items = new ArrayList<>();
        in.readList(items, CuratedListWithItems.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(airDate);
        dest.writeString(code);
        dest.writeString(color);
        dest.writeList(alternateImages);
        dest.writeList(alternateColors);
        dest.writeByte((byte) (primary != null && primary ? 0x01 : 0x00));
        dest.writeInt(rank);
        dest.writeValue(vendorTags);
        dest.writeString(comScoreId);
        dest.writeList(items);
    }

    public static final Parcelable.Creator<Network> CREATOR = new Parcelable.Creator<Network>() {
        @Override
        public Network createFromParcel(Parcel in) {
            return new Network(in);
        }

        @Override
        public Network[] newArray(int size) {
            return new Network[size];
        }
    };

    /**
     * Wraps an SDK NetworkInfo through the INetworkInfo constructor.
     */
    static INetworkInfo fromSdk(NetworkInfo networkInfo) {
        final Network network = new Network(networkInfo);
        return network;
    }

    /**
     * Copies only the air date and primary flag; a null other leaves this object unchanged.
     */
    public void copyFrom(Network other) {
        if (other != null) {
            this.airDate = other.airDate;
            this.primary = other.primary;
        }
    }
}
