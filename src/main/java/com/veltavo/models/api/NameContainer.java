package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.INameContainer;

/**
 * Holds an id and a name. The copy constructor accepts null and then leaves both null.
 */
public class NameContainer extends IdContainer implements INameContainer
{
    private String name;

    @Override
    public String getName()
    {
        return this.name;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    protected NameContainer()
    {
    }

    public NameContainer(INameContainer copy)
    {
        super( copy );
        if ( copy == null )
        {
            return;
        }
        this.setName( copy.getName() );
    }
}
