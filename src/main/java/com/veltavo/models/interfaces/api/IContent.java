/*
 * Named content with an id, a slug and links. Its type is held twice, as a raw string and as a
 * TypeEnum, and the two have separate setters.
 */
package com.veltavo.models.interfaces.api;

import com.veltavo.models.api.Link;
import com.veltavo.models.enums.TypeEnum;

import java.util.Collection;
import java.util.List;

public interface IContent extends INameContainer
{
    String getSlug();

    void setSlug(String slug);

    String getType();

    void setType(String type);

    TypeEnum getTypeEnum();

    void setTypeEnum(TypeEnum typeEnum);

    Collection<? extends ILink> getLinks();

    void setLinks(List<Link> links);
}
