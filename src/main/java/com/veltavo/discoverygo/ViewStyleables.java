package com.veltavo.discoverygo;

/**
 * The custom views' styleable arrays, declared in res/values/attrs.xml.
 */
public final class ViewStyleables {
    public static final class Attrs {
        /** index 0 = app:maxImageHeight, 1 = app:maxImageWidth (integers) */
        public static final int[] DynamicSizeImageView = com.veltavo.desgo.R.styleable.DynamicSizeImageView;
    }
}
