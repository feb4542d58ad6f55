/*
 * Groups three store id containers for Google Play, iTunes and Amazon, and each setter wraps its
 * argument in a new IdContainer instead of keeping it.
 */
package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.IIdContainer;
import com.veltavo.models.interfaces.api.IStoreInfo;

public class StoreInfo implements IStoreInfo
{
    @Override
    public IIdContainer getGooglePlay()
    {
        return this.googlePlay;
    }

    private IdContainer googlePlay;

    @Override
    public IIdContainer getiTunes()
    {
        return this.iTunes;
    }

    private IdContainer iTunes;

    @Override
    public IIdContainer getAmazon()
    {
        return this.amazon;
    }

    private IdContainer amazon;

    // ------------------------------------------------------------
    // CNTOR
    // ------------------------------------------------------------
    protected StoreInfo()
    {
    }

    public StoreInfo(IStoreInfo copy)
    {
        // A null copy leaves all three fields null.
        if ( copy == null )
        {
            return;
        }

        // Each field goes through its setter, so all three become new IdContainer objects, even
        // when copy returns null for one of them.
        this.setGooglePlay( copy.getGooglePlay() );
        this.setiTunes( copy.getiTunes() );

        this.setAmazon( copy.getAmazon() );
    }

    // ------------------------------------------------------------
    // Setter
    // ------------------------------------------------------------

    public void setGooglePlay(IIdContainer googlePlay)
    {
        this.googlePlay = new IdContainer( googlePlay );
    }

    public void setiTunes(IIdContainer iTunes)
    {
        this.iTunes = new IdContainer( iTunes );
    }

    public void setAmazon(IIdContainer amazon)
    {
        this.amazon = new IdContainer( amazon );
    }
}
