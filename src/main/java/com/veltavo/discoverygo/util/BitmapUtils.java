package com.veltavo.discoverygo.util;

import android.content.Context;
import android.graphics.Bitmap;

public final class BitmapUtils {
    /**
     * The bitmap scaled to width x height pixels, filtered.
     */
    public static Bitmap scaleBitmap(Context context, Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
