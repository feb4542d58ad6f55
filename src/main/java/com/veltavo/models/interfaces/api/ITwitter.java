/*
 * A social account, given by a username and a hashtag.
 */
package com.veltavo.models.interfaces.api;

public interface ITwitter
{
    String getUsername();

    String getHashtag();
}
