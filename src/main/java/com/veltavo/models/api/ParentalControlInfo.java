/*
 * Holds a rating string and a list of content labels, with a copy constructor that takes both from
 * another IParentalControlInfo.
 */
package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.IParentalControlInfo;

import java.util.List;

public class ParentalControlInfo implements IParentalControlInfo
{
    // ------------------------------------------------------------
    // Getter / Setter
    // ------------------------------------------------------------

    @Override
    public List<String> getContentLabels()
    {
        return this.contentLabels;
    }

    private List<String> contentLabels;

    @Override
    public String getRating()
    {
        return this.rating;
    }

    private String rating;

    // ------------------------------------------------------------
    // CNTOR
    // ------------------------------------------------------------
    protected ParentalControlInfo()
    {
    }

    /**
     * A null copy leaves both fields null; otherwise the labels list reference is shared with copy
     * rather than rebuilt.
     */
    public ParentalControlInfo(IParentalControlInfo copy)
    {
        if ( copy == null )
        {
            return;
        }

        this.setContentLabels( copy.getContentLabels() );
        this.setRating( copy.getRating() );
    }

    // ------------------------------------------------------------
    // Setter
    // ------------------------------------------------------------

    public void setContentLabels(List<String> contentLabels)
    {
        // Stores the list as given, so later changes the caller makes to that list show up here.
        this.contentLabels = contentLabels;
    }

    public void setRating(String rating)
    {
        this.rating = rating;
    }
}
