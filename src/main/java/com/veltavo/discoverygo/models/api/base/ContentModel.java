/*
 * Base API content model holding id, name, type, image, links, networks and slug. It is built
 * empty, from a Parcel, or by copying an SDK IContent into local Image, Link and Network wrappers.
 * Link lookups match a rel string and return the href. The play link's rel comes from the primary
 * network's code, which is resolved through NetworkManager's network lookups, so isPlayable
 * depends on that resolution too. Equality uses id and name; the hash uses id and, when present,
 * name.
 */
package com.veltavo.discoverygo.models.api.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.annimon.stream.Stream;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.Image;
import com.veltavo.discoverygo.models.api.Link;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.models.api.Content;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IContent;
import com.veltavo.models.interfaces.api.IImageContent;
import com.veltavo.models.interfaces.api.ILink;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.models.interfaces.api.INetworkInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base class for a lot of API objects
 */
public class ContentModel implements Parcelable, IContent {

    /**
     * Reads fields in the order writeToParcel writes them; any added field must change both
     * methods together.
     */
    protected ContentModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readString();
        image = (Image) in.readValue(Image.class.getClassLoader());
        links = new ArrayList<Link>();
        in.readList(links, Link.class.getClassLoader());
        networks = new ArrayList<Network>();
        in.readList(networks, Network.class.getClassLoader());
        slug = in.readString();
    }

    public static final Parcelable.Creator<ContentModel> CREATOR = new Parcelable.Creator<ContentModel>() {
        @Override
        public ContentModel createFromParcel(Parcel in) {
            return new ContentModel(in);
        }

        @Override
        public ContentModel[] newArray(int size) {
            return new ContentModel[size];
        }
    };

    protected String name;
    private String id;
    private String type;
    private List<Network> networks;
    private Image image;
    protected List<Link> links;
    private String slug;

    public ContentModel() {
    }

    /**
     * Copies the image only for IImageContent sources and networks only for IMediaContent sources;
     * a Genre source keeps just id, name, type and image, leaving links, networks and slug null.
     */
    public ContentModel(IContent sdkContent) {
        id = sdkContent.getId();
        name = sdkContent.getName();
        type = sdkContent.getType();

        if(IImageContent.class.isAssignableFrom(sdkContent.getClass())){
            IImageContent imageContent = (IImageContent) sdkContent;

            this.image = new Image(imageContent.getImage());
        }

        if(!(sdkContent instanceof Genre)) {
            Collection<? extends ILink> sdkLinks = sdkContent.getLinks();
            List<Link> links = new ArrayList<>();
            // Null SDK links still produce an empty, non-null list for non-Genre content.
            if (sdkLinks != null) {
                Stream.of(sdkLinks).forEach(sdkLink -> {
                    Link link = new Link(sdkLink);
                    links.add(link);
                });
            }

            this.links = links;

            if(IMediaContent.class.isAssignableFrom(sdkContent.getClass())) {
                IMediaContent mediaContent = (IMediaContent) sdkContent;

                List<? extends INetworkInfo> sdkNetworks = mediaContent.getNetworks();
                List<Network> networks = new ArrayList<>();
                if (mediaContent.getNetworks() != null) {
                    Stream.of(sdkNetworks).forEach(sdkNetwork -> {
                        Network network = new Network(sdkNetwork);
                        networks.add(network);
                    });
                }

                this.networks = networks;
            }

            this.slug = sdkContent.getSlug();
        }
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getSlug() {
        return slug;
    }

    @Override
    public void setSlug(String slug) {
        this.slug = slug;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public TypeEnum getTypeEnum() {
        return TypeEnum.fromValue(type);
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void setTypeEnum(TypeEnum typeEnum) {
        this.type = typeEnum.getValue();
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    @Override
    public Collection<? extends ILink> getLinks() {
        return links;
    }

    @Override
    public void setLinks(List<com.veltavo.models.api.Link> links) {
        // Replaces the whole list, converting each SDK link into a local Link.
        List<Link> sdkLinks = new ArrayList<>();
        Stream.of(links).forEach(link -> {
            sdkLinks.add(new Link(link));
        });

        this.links = sdkLinks;
    }

    public void setDomainNetworks(List<Network> domainNetworks) {
        networks = domainNetworks;
    }


    /**
     * Falls back to the first RelEnum, in declaration order, that has an href; width 320 turns
     * ".../{width}/a.jpg" into ".../320/a.jpg". Returns null when there is no image or no link.
     */
    public String getImageHref(RelEnum rel, int width) {
        String imageLink = null;

        if (image != null) {
            imageLink = image.getLinksHref(rel);

            if (imageLink == null) {
                for (RelEnum relEnum : RelEnum.values()) {
                    imageLink = image.getLinksHref(relEnum);
                    if (imageLink != null) {
                        break;
                    }
                }
            }

            if (imageLink != null) {
                imageLink = imageLink.replace("{width}", String.valueOf(width));
            }
        }

        return imageLink;
    }

    /**
     * Returns the href of the first link whose rel equals the enum's value, or null when links is
     * null or nothing matches.
     */
    public String getLinksHref(RelEnum rel)
    {
        if (links != null)
        {
            for (ILink link : links)
                if (link.getRel().equals(rel.getValue()))
                    return link.getHref();
        }
        return null;
    }

    public String getSelfHref()
    {
        return getLinksHref(RelEnum.SELF);
    }

    public String getPlayLinkHref()
    {
        // The rel is "play_" followed by the primary network's code, or just "play_" when no
        // primary network resolves.
        String playLink = String.format("play_%s", (getPrimaryNetwork() == null) ? "" : getPrimaryNetwork().getCode());
        String link = null;
        if (links != null)
        {
            for (ILink l : links)
            {
                if (l.getRel().equals(playLink))
                {
                    link = l.getHref();
                    break;
                }
            }
        }
        // An href that is empty or only whitespace counts as no play link, which makes isPlayable
        // false.
        if (link != null && TextUtils.getTrimmedLength(link) == 0)
            link = null;
        return link;
    }

    /**
     * A single network is taken as primary whatever its flag; among several, the first flagged
     * primary wins. The matching object returned by getNetworkById has copyFrom applied with this
     * content's network data. If nothing resolves, falls back to getFirstNetwork, which may itself
     * return null.
     */
    public Network getPrimaryNetwork() {
        Network primaryNetwork = null;
        if (networks != null && networks.size() > 0) {
            if (networks.size() == 1) {
                primaryNetwork = NetworkManager.getRequests().getNetworkById(networks.get(0).getId());
                if (primaryNetwork != null) {
                    primaryNetwork.copyFrom(networks.get(0));
                }
            } else {
                for (Network network : networks) {
                    if (network.isPrimary()) {
                        primaryNetwork = NetworkManager.getRequests().getNetworkById(network.getId());
                        if (primaryNetwork != null) {
                            primaryNetwork.copyFrom(network);
                        }
                        break;
                    }
                }
            }
        }

        if (primaryNetwork == null) {
            primaryNetwork = NetworkManager.getRequests().getFirstNetwork();
        }

        return primaryNetwork;
    }

    public List<Network> getContentNetworks() {
        return networks;
    }

    public boolean isPlayable() {
        return getPlayLinkHref() != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(type);
        dest.writeValue(image);
        dest.writeList(links);
        dest.writeList(networks);
        dest.writeString(slug);
    }

    public static IContent fromSdk(Content content) {
        return new ContentModel();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        // Any ContentModel subclass passes this check, so instances of different subclasses with
        // the same id and name are equal.
        if (!(obj instanceof ContentModel)) {
            return false;
        }


        ContentModel otherContent = (ContentModel) obj;

        // A null id or name on this object throws NullPointerException; null values on the other
        // object just give false.
        return this.getId().equals(otherContent.getId()) && this.getName().equals(otherContent.getName());

    }

    @Override
    public int hashCode() {
        // Seed 17 and multiplier 23; a null name is skipped, while a null id throws
        // NullPointerException.
        int hash = 17;
        hash = hash * 23 + id.hashCode();
        if (name != null) {
            hash = hash * 23 + name.hashCode();
        }
        return hash;
    }
}
