/*
 * Gives each RecyclerView item the same extra bottom offset, set once in the constructor.
 */
package com.veltavo.discoverygo.controls.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class BottomSpaceDecoration extends RecyclerView.ItemDecoration {
	private int mBottomSpace = 0;

	// Public Constructors

	public BottomSpaceDecoration(int BottomSpace) {
		mBottomSpace = BottomSpace;
	}


	// Override Properties

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// A zero value leaves the bottom offset as it came in, so the decoration adds no space.
		outRect.bottom = mBottomSpace;
	}
}
