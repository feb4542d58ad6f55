/*
 * Integer codes for content kinds (video 1, show 2, manual 3, curated list 4) in a class that
 * cannot be instantiated.
 */
package com.veltavo.discoverygo.adapters.types;

/**
 * Content type constants.
 */
public final class ContentTypeEnum {

    public static final int CURATEDLIST = 4;
    public static final int MANUAL = 3;
    public static final int SHOW = 2;
    public static final int VIDEO = 1;

    private ContentTypeEnum() {
    }

}
