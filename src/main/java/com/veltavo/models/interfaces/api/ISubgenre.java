package com.veltavo.models.interfaces.api;

/**
 * A subgenre has the same shape as a genre (MediaContent stores both as Genre).
 */
public interface ISubgenre extends IGenre
{
}
