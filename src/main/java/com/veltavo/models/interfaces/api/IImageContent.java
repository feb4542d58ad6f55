package com.veltavo.models.interfaces.api;

/**
 * Content that carries an image.
 */
public interface IImageContent
{
    IImage getImage();
}
