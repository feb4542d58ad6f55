/*
 * Sizes an image view from its drawable's intrinsic size instead of the measure specs. Height is
 * capped at the max height times the density, and a positive max width replaces the width. Both
 * limits come from styled attributes read once in the constructor.
 */
package com.veltavo.discoverygo.controls.views.settings;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.veltavo.discoverygo.ViewStyleables;

public class DynamicSizeImageView extends ImageView {
	private final int maxHeight;
	private final int maxWidth;

	public DynamicSizeImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final Resources.Theme theme = context.getTheme();
		// Index 0 is read as max height and index 1 as max width, each 0 when unset.
		final TypedArray arr = theme.obtainStyledAttributes(attrs, ViewStyleables.Attrs.DynamicSizeImageView, 0, 0);
		try {
			maxHeight = arr.getInteger(0, 0);
			maxWidth = arr.getInteger(1, 0);
		} finally {
			// Recycled in finally so the TypedArray is released even if reading fails.
			arr.recycle();
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		// Density is truncated to an int, so 1.5 becomes 1 and 2.75 becomes 2.
		int density = (int) getContext().getResources().getDisplayMetrics().density;
		if (drawable != null) {
			int calcWidth = drawable.getIntrinsicWidth();
			int calcHeight = drawable.getIntrinsicHeight();
			int setWidth = calcWidth;
			int setHeight = calcHeight;
			// For example, with a max height of 40 and density 2 the cap is 80, so a drawable 120
			// tall is measured 80 tall.
			if (calcHeight > (maxHeight * density)) {
				// Height is greater than max height.
				setHeight = maxHeight * density;
			}
			// Width is set on its own and is not scaled with any height cap.
			if (maxWidth > 0) {
				// Max width specified so use that value.
				int newWidth = maxWidth * density;
				setWidth = newWidth;
			}
			setMeasuredDimension(setWidth, setHeight);
		} else {
			// Without a drawable, normal ImageView measuring applies.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
