/*
 * Draws short vertical tick marks over a SeekBar at positions given as fractions of the track
 * width. setMarkers replaces the fraction list and invalidates the view. onDraw then paints one
 * black line per fraction, on top of the normal SeekBar drawing and centred vertically.
 */
package com.veltavo.discoverygo.controls.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.veltavo.discoverygo.R;

import java.util.ArrayList;
import java.util.List;

public class TickMarkedSeekBar extends SeekBar {
    private List<Float> mMarkers; // stored as a ratio of 0 -- 1.0
    private float mMarkerHeight;
    private float mMarkerWidth;

    public TickMarkedSeekBar(Context context) {
        super(context);
        initAttributes(null);
    }

    public TickMarkedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public TickMarkedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.TickMarkedSeekBar);
            // Reads marker height and width from the first two TickMarkedSeekBar styleable
            // entries, defaulting to 5 and 2 pixels. The code-only constructor uses the same
            // defaults.
            mMarkerHeight = attributes.getFloat(0, 5);
            mMarkerWidth = attributes.getFloat(1, 2);
            attributes.recycle();
        } else {
            mMarkerHeight = 5;
            mMarkerWidth = 2;
        }
        mMarkers = new ArrayList<>();
    }

    public void setMarkers(List<Float> markerList) {
        // Keeps the given list itself rather than a copy, so edits made to it later show on the
        // next redraw.
        mMarkers = markerList;
        invalidate();
    }

    @Override
    public void onDraw(Canvas c) {
        super.onDraw(c);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.BLACK);
        p.setStrokeWidth(mMarkerWidth);

        // getHeight() / 2 is integer division. With height 41 and marker height 5, the tick spans
        // y from 17.5 to 22.5.
        final float y_top = (getHeight() / 2) - (mMarkerHeight / 2f);
        final float y_bot = (getHeight() / 2) + (mMarkerHeight / 2f);

        final float leftBoundary = getPaddingLeft();
        final float rightBoundary = getMeasuredWidth() - getPaddingRight();
        final float spanLength = rightBoundary - leftBoundary;

        for (float m : mMarkers) {
            // Example: width 210 with 10 px padding on each side gives a span of 190, so a marker
            // of 0.5 lands at x = 105.
            float x = leftBoundary + (spanLength * m);
            c.drawLine(x, y_top, x, y_bot, p);
        }
    }
}
