/*
 * A network entry of a content item, with a name, id, code, air date, image and a flag marking it
 * as primary.
 */
package com.veltavo.models.interfaces.api;

import com.veltavo.models.api.Image;

import java.util.Date;

public interface INetworkInfo extends INameContainer, IImageContent
{
    Date getAirDate();

    String getCode();

    void setCode(String code);

    boolean isPrimary();

    void setIsPrimary(boolean primary);

    void setImage(Image image);
}
