/*
 * Single-field model holding a page string, with a copy constructor that accepts null.
 */
package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.ISocialMediaPage;

public class SocialMediaPage implements ISocialMediaPage
{
    // ------------------------------------------------------------
    // Getter / Setter
    // ------------------------------------------------------------

    @Override
    public String getPage()
    {
        return this.page;
    }

    private String page;

    // ------------------------------------------------------------
    // CNTOR
    // ------------------------------------------------------------
    protected SocialMediaPage()
    {
    }

    /**
     * Show's setters pass null here when a page is absent and get back an object whose page is
     * null.
     */
    public SocialMediaPage(ISocialMediaPage copy)
    {
        if ( copy == null )
        {
            return;
        }

        this.setPage( copy.getPage() );
    }

    // ------------------------------------------------------------
    // Setter
    // ------------------------------------------------------------

    public void setPage(String page)
    {
        this.page = page;
    }
}
