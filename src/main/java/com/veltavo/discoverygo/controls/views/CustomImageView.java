/*
 * ImageView that, in MATRIX scale type, rebuilds its image matrix each time its frame is set.
 * Other scale types go straight to the parent's setFrame.
 */
package com.veltavo.discoverygo.controls.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class CustomImageView extends ImageView {
    public CustomImageView(Context context) {
        this(context, null, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        float width = (float) (r - l);
        float height = (float) (b - t);
        float intrinsicWidth;
        float intrinsicHeight;
        try {
            intrinsicWidth = (float) getDrawable().getIntrinsicWidth();
            intrinsicHeight = (float) getDrawable().getIntrinsicHeight();
            if (!getScaleType().equals(ScaleType.MATRIX)) {
                return super.setFrame(l, t, r, b);
            }
            // Scale to cover the frame and center horizontally, aligned to the top
            Matrix imageMatrix = getImageMatrix();
            // The larger of the two ratios is used so that both sides cover the frame. For a
            // 400x300 frame and a 200x100 drawable, the ratios are 2 and 3, so scale is 3 and dx =
            // (400 - 600) / 2 = -100.
            float scale = width / intrinsicWidth;
            float heightScale = height / intrinsicHeight;
            if (heightScale > scale) {
                scale = heightScale;
            }
            float dx = (width - (intrinsicWidth * scale)) / 2.0f;
            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate(dx, 0.0f);
            setImageMatrix(imageMatrix);
        } catch (Exception e) {
            e.getMessage();
            CrashlyticsLogger.recordException(e);
        }
        return super.setFrame(l, t, r, b);
    }
}
