/*
 * Answers screen questions from the context's resources: the device form from the configuration's
 * smallest width, and pixel conversions and screen size from the display metrics.
 */
package com.veltavo.discoverygo.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.veltavo.discoverygo.device.DeviceForm;

public final class DeviceUtils {
    /** Screens at least this wide on their shortest side are tablets. */
    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    public static DeviceForm getDeviceForm(Context context) {
        // The smallest width is the shorter side in dp, so the answer does not change with
        // rotation: 600 gives Tablet, 599 gives Phone.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP
                ? DeviceForm.Tablet : DeviceForm.Phone;
    }

    public static int dpToPx(Context context, int dp) {
        // The dp value is scaled by the display density and rounded to the nearest pixel: 24 dp at
        // density 2.0 gives 48.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int getPixelSize(Context context, float pixels) {
        // The pixel unit leaves the value unscaled, so this only rounds it: 12.5 becomes 13.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, pixels, context.getResources().getDisplayMetrics()));
    }

    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
