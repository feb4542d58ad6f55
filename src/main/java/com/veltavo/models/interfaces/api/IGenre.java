/*
 * A genre with content fields, a main image and alternate images, a logo and a social url.
 */
package com.veltavo.models.interfaces.api;

import com.veltavo.models.api.Image;

import java.util.List;

public interface IGenre extends IContent, IImageContent
{
    List<? extends IImageContainer> getAlternateImages();

    void setImage(Image image);

    ILogo getLogo();

    String getSocialUrl();
}
