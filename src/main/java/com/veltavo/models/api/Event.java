package com.veltavo.models.api;

import com.veltavo.models.enums.TypeEnum;

/**
 * A video of type "event" (a runtime subtype of MediaContent, see GsonUtility).
 */
public class Event extends Video
{
    protected Event()
    {
        this.setTypeEnum( TypeEnum.EVENT );
    }
}
