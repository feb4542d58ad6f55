package com.veltavo.models.interfaces.api;

/**
 * Media content as kept in a user's lists (watch later, favorites).
 */
public interface IUserContent extends IMediaContent
{
}
