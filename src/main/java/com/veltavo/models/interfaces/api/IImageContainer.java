/*
 * One image together with its type string, which can be set, and the list of platforms it names.
 */
package com.veltavo.models.interfaces.api;

import com.veltavo.models.api.Image;

import java.util.List;

public interface IImageContainer extends IImageContent
{
    void setImage(Image image);

    String getType();

    void setType(String type);

    List<String> getPlatforms();
}
