package com.veltavo.models.api;

import com.veltavo.models.interfaces.api.IImage;
import com.veltavo.models.interfaces.api.INetworkInfo;

import java.util.Date;

/**
 * airDate has no setter here, so it stays null unless set by reflection, as Gson does, or copied.
 * setImage keeps the given Image itself, not a copy.
 */
public class NetworkInfo extends NameContainer implements INetworkInfo
{
    public NetworkInfo()
    {
    }

    /** Copies the id, name, air date, code and primary flag. */
    public NetworkInfo(INetworkInfo copy)
    {
        super( copy );
        this.airDate = copy.getAirDate();
        this.code = copy.getCode();
        this.primary = copy.isPrimary();
    }

    // ------------------------------------------------------------
    // Getters / Setters
    // ------------------------------------------------------------

    @Override
    public Date getAirDate()
    {
        return this.airDate;
    }

    private Date airDate;

    @Override
    public String getCode()
    {
        return this.code;
    }

    @Override
    public void setCode(String code)
    {
        this.code = code;
    }

    private String code;

    @Override
    public boolean isPrimary()
    {
        return this.primary;
    }

    @Override
    public void setIsPrimary(boolean primary)
    {
        this.primary = primary;
    }

    private boolean primary;

    @Override
    public IImage getImage()
    {
        return this.image;
    }

    @Override
    public void setImage(Image image)
    {
        this.image = image;
    }

    private Image image;
}
