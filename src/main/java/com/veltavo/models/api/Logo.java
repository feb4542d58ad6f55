/*
 * Holds color and greyscale logo URLs, copied by the constructor from any ILogo.
 */
package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.ILogo;

public class Logo implements ILogo {
    protected Logo() {
        super();
    }

    private String colorUrl;
    @Override
    public String getColorUrl() {
        return this.colorUrl;
    }

    private String greyscaleUrl;
    @Override
    public String getGreyscaleUrl() {
        return this.greyscaleUrl;
    }

    public Logo(ILogo pOther) {
        // Genre.setLogo passes null sources here as well, which yields a Logo with both URLs null
        // rather than a null logo.
        if (null == pOther) { return; }

        setColorUrl(pOther.getColorUrl());
        setGreyscaleUrl(pOther.getGreyscaleUrl());
    }

    public void setColorUrl(String pColorUrl) {
        this.colorUrl = pColorUrl;
    }

    public void setGreyscaleUrl(String pGreyscaleUrl) {
        this.greyscaleUrl = pGreyscaleUrl;
    }
}
