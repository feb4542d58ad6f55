/*
 * Image model holding color, greyscale and white logo URLs plus a list of links. The copy
 * constructor copies the URLs and rebuilds each link as a new Link, while the public setLinks
 * keeps the caller's list as it is.
 */
package com.veltavo.models.api;

import com.annimon.stream.Stream;
import com.veltavo.models.interfaces.api.IImage;
import com.veltavo.models.interfaces.api.ILink;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Image implements IImage {
    private String logoColorUrl;
    private String logoGreyscaleUrl;
    private String logoWhiteUrl;
    private List<Link> links = new ArrayList<Link>();

    protected Image() {
    }

    public String getLogoColorUrl() {
        return this.logoColorUrl;
    }

    public String getLogoGreyscaleUrl() {
        return this.logoGreyscaleUrl;
    }

    public String getLogoWhiteUrl() {
        return this.logoWhiteUrl;
    }

    public Image(IImage pOther) {
        // A null source leaves the URLs null and the links list empty, as set by the field
        // initializer.
        if (null == pOther) { return; }

        // Collection<? extends ILink> does not fit List<Link>, so the private overload that builds new
        // Link objects is chosen.
        setLinks(pOther.getLinks());
        setLogoColorUrl(pOther.getLogoColorUrl());
        setLogoGreyscaleUrl(pOther.getLogoGreyscaleUrl());
        setLogoWhiteUrl(pOther.getLogoWhiteUrl());
    }
    @Override
    public List<? extends  ILink> getLinks() {
        return links;
    }

    /**
     * Null or empty input gives an empty list.
     */
    private void setLinks(Collection<? extends ILink> pLinks) {

        Collection<Link> links = new ArrayList<Link>();

        if (null != pLinks && !pLinks.isEmpty()) {
            Stream.of(pLinks).forEach(pItem -> links.add(new Link(pItem)));
        }
        // The cast succeeds because the collection was created as an ArrayList.
        this.links = (List<Link>)links;
    }

    @Override
    public void setLinks(List<Link> pLinks) {
        // Stores the caller's list without copying, so later changes to it show here. A null list
        // is stored as given.
        links = pLinks;
    }

    public void setLogoColorUrl(String pLogoColorUrl) { this.logoColorUrl = pLogoColorUrl; }

    public void setLogoGreyscaleUrl(String pLogoGreyscaleUrl) { this.logoGreyscaleUrl = pLogoGreyscaleUrl; }

    public void setLogoWhiteUrl(String pLogoWhiteUrl) { this.logoWhiteUrl = pLogoWhiteUrl; }

}
