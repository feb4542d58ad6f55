package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.IIdContainer;

/**
 * Holds an id. The copy constructor accepts null and then leaves the id null.
 */
public class IdContainer implements IIdContainer
{
    private String id;

    @Override
    public String getId()
    {
        return this.id;
    }

    @Override
    public void setId(String id)
    {
        this.id = id;
    }

    protected IdContainer()
    {
    }

    public IdContainer(IIdContainer copy)
    {
        if ( copy == null )
        {
            return;
        }
        this.setId( copy.getId() );
    }
}
