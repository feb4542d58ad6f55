/*
 * Holds a hashtag and a username, copied field by field from another ITwitter.
 */
package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.ITwitter;

public class Twitter implements ITwitter
{
    // ------------------------------------------------------------
    // Getter / Setter
    // ------------------------------------------------------------
    @Override
    public String getHashtag()
    {
        return this.hashtag;
    }

    private String hashtag;

    @Override
    public String getUsername()
    {
        return this.username;
    }

    private String username;

    // ------------------------------------------------------------
    // CNTOR
    // ------------------------------------------------------------
    protected Twitter()
    {
    }

    public Twitter(ITwitter copy)
    {
        // A null copy leaves both fields null. Show.setTwitter passes null here when its source
        // has no Twitter data, so Show still stores a non-null Twitter object.
        if ( copy == null )
        {
            return;
        }

        this.setHashtag( copy.getHashtag() );
        this.setUsername( copy.getUsername() );
    }

    // ------------------------------------------------------------
    // Setter
    // ------------------------------------------------------------

    public void setHashtag(String hashtag)
    {
        this.hashtag = hashtag;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }
}
