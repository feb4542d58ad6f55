package com.veltavo.models.api;

import com.veltavo.models.enums.TypeEnum;

/**
 * A video of type "preview" (a runtime subtype of MediaContent, see GsonUtility).
 */
public class Preview extends Video
{
    protected Preview()
    {
        this.setTypeEnum( TypeEnum.PREVIEW );
    }
}
