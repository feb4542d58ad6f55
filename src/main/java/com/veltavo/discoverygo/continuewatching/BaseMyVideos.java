/*
 * Base for "My Videos" lists: each subclass passes its list type to the constructor, which wraps
 * it in a fresh MyVideos held in mMyVideos.
 */
package com.veltavo.discoverygo.continuewatching;

import com.veltavo.discoverygo.models.myvideos.MyVideos;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public abstract class BaseMyVideos {
    private String TAG = CrashlyticsLogger.getTag(this.getClass());

    protected MyVideos mMyVideos;

    protected BaseMyVideos(MyVideosTypeEnum type) {
        mMyVideos = new MyVideos(type);
    }

}
