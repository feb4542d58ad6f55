/*
 * Base content model that adds links, a slug and a type string to the name data of NameContainer.
 * It converts to and from JSON with the Gson returned by GsonUtility. The copy constructor and
 * setLinks(Collection) build a new Link from each ILink, while setLinks(List<Link>) keeps the
 * given list as it is.
 */
package com.veltavo.models.api;

import com.annimon.stream.Stream;
import com.veltavo.ads.GsonUtility;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.ISerializable;
import com.veltavo.models.interfaces.api.IContent;
import com.veltavo.models.interfaces.api.ILink;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Content extends NameContainer implements ISerializable, IContent {
    private List<Link> links = new ArrayList<Link>();
    private String type;

    @Override
    public Collection<? extends ILink> getLinks() {
        return links;
    }

    @Override
    public void setLinks(List<Link> pLinks) {
        this.links = pLinks;
    }

    private String slug;
    @Override
    public String getSlug() {
        return this.slug;
    }

    @Override
    public void setSlug(String pSlug) {
        this.slug = pSlug;
    }

    @Override
    public String getType() {
        return this.type;
    }


    @Override
    public TypeEnum getTypeEnum() {
        // Converts the stored string on every call. How a null or unknown string maps is up to
        // TypeEnum.fromValue.
        return TypeEnum.fromValue(this.type);
    }


    @Override
    public void setType(String pType) {
        this.type = pType;
    }


    @Override
    public void setTypeEnum(TypeEnum pType) {
        // Stores the enum's string value, so getType and getTypeEnum stay in step. A null argument
        // throws here.
        this.type = pType.getValue();
    }

    public Content() {
    }

    public Content(IContent pOther) {
        // Java requires the super call to come first, so it runs before the null check and
        // NameContainer also receives a null source.
        super(pOther);
        if (null == pOther) { return; }

        setSlug(pOther.getSlug());
        setType(pOther.getType());
        // getLinks returns Collection<? extends ILink>, which does not fit List<Link>. The
        // Collection overload is therefore chosen, and it copies each link.
        setLinks(pOther.getLinks());
    }

    /**
     * Copies each incoming link into a new Link. Null or empty input gives an empty list, never
     * null.
     */
    public void setLinks(Collection<? extends ILink> pLinks) {
        Collection<Link> links = new ArrayList<Link>();

        if (null != pLinks && !pLinks.isEmpty()) {
            Stream.of(pLinks).forEach(pLink -> links.add(new Link(pLink)));
        }

        // The cast succeeds because the collection was created as an ArrayList.
        this.links = (List<Link>) links;
    }

    @Override
    public String toJson() {
       return GsonUtility.getGson().toJson(this);
    }

    @Override
    public Content fromJson(String pJson) {
        // Returns a new parsed instance and leaves this one unchanged. Because getClass is used, a
        // subclass parses as that subclass.
        return GsonUtility.getGson().fromJson(pJson, this.getClass());
    }
    @Override
    public Object fromJson(Reader pJson) {
        return GsonUtility.getGson().fromJson(pJson, this.getClass());
    }
}
