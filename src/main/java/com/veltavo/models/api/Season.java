/*
 * Season model with a number and a list of links on top of NameContainer. The copy constructor
 * takes the number and rebuilds the links as new Link objects, while setLinks(List<Link>) keeps
 * the caller's list as it is.
 */
package com.veltavo.models.api;

import com.annimon.stream.Stream;
import com.veltavo.models.interfaces.api.ILink;
import com.veltavo.models.interfaces.api.ISeason;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Season extends NameContainer implements ISeason
{
    // ------------------------------------------------------------
    // Getters / Setters
    // ------------------------------------------------------------

    @Override
    public int getNumber()
    {
        return this.number;
    }

    private int number;

    @Override
    public List<? extends ILink> getLinks()
    {
        return this.links;
    }

    @Override
    public void setLinks(List<Link> links)
    {
        this.links = links;
    }

    private List<Link> links;

    // ------------------------------------------------------------
    // CNTOR
    // ------------------------------------------------------------
    protected Season()
    {
    }

    /**
     * Only the number and links are set from copy; a null copy leaves the number at 0 and the
     * links null.
     */
    public Season(ISeason copy)
    {
        if ( copy == null )
        {
            return;
        }

        this.setNumber( copy.getNumber() );
        // copy.getLinks() is a Collection<? extends ILink>, so this call picks setLinks(Collection),
        // which rebuilds every entry as a new Link. setLinks(List<Link>) keeps the caller's list.
        this.setLinks( copy.getLinks() );
    }

    // ------------------------------------------------------------
    // Setter
    // ------------------------------------------------------------

    public void setLinks(Collection<? extends ILink> links)
    {
        ArrayList<Link> list = new ArrayList<Link>();
        // Null or empty input yields an empty list, never null. Example: three links give three
        // new Link objects in the same order.
        if ( links != null && !links.isEmpty() )
        {
            Stream.of( links )
             .forEach
             (
                 link -> addLink( list, link )
             );
        }
        this.links = list;
    }
    
    static void addLink(List<Link> list, ILink link)
    {
        list.add( new Link( link ) );
    }

    public void setNumber(int number)
    {
        this.number = number;
    }
}
