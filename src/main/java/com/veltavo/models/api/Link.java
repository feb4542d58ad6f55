/*
 * Describes one API link: a relation name, an href, a method string and a type string. The copy
 * constructor turns any ILink into this concrete class, which Content and Image use to store their
 * links.
 */
package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.ILink;

public class Link implements ILink {
    private String rel;
    public String getRel(){ return this.rel; }

    private String href;
    public String getHref() { return this.href; }

    private String method;
    public String getMethod() { return this.method; }

    private String type;
    @Override
    public String getType() { return this.type; }

    /**
     * Leaves every field null.
     */
    protected Link() {
        super();
    }

    public Link(ILink pOther) {
        // A null source gives a Link with every field null. ApiLookup.add would then throw on its
        // null rel.
        if (null == pOther) { return; }

        setHref(pOther.getHref());
        setMethod(pOther.getMethod());
        setRel(pOther.getRel());
        setType(pOther.getType());
    }


    public void setHref(String href) { this.href = href; }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setRel(String pRel) { rel = pRel;  }

    public void setType(String pType) {
        type = pType;
    }

}
