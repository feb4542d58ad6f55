package com.veltavo.models.api;

import com.veltavo.models.enums.TypeEnum;

/**
 * A video of type "limited" (a runtime subtype of MediaContent, see GsonUtility).
 */
public class Limited extends Video
{
    protected Limited()
    {
        this.setTypeEnum( TypeEnum.LIMITED );
    }
}
