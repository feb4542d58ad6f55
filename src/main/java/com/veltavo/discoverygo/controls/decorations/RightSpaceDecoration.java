/*
 * Adds a fixed right-hand offset to every RecyclerView item, making horizontal spacing between
 * cells.
 */
package com.veltavo.discoverygo.controls.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RightSpaceDecoration extends RecyclerView.ItemDecoration {
	private int mRightSpace = 0;
	
	// Public Constructors
	
	public RightSpaceDecoration(int rightSpace) {
		mRightSpace = rightSpace;
	}
	
	
	// Override Properties
	
	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only the right edge is set, so the last item in a row also gets the space.
		outRect.right = mRightSpace;
	}
}
