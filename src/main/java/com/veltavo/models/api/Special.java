package com.veltavo.models.api;

import com.veltavo.models.enums.TypeEnum;

/**
 * A show of type "special" (a runtime subtype of MediaContent, see GsonUtility). Like a series it
 * is not a VOD type (TypeEnum.getVodTypes).
 */
public class Special extends Show
{
    protected Special()
    {
        this.setTypeEnum( TypeEnum.SPECIAL );
    }
}
