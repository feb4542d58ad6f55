/*
 * Reserves a fixed gap below and to the right of each RecyclerView item, which suits grids or
 * horizontal rows.
 */
package com.veltavo.discoverygo.controls.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class BottomRightSpaceDecoration extends RecyclerView.ItemDecoration {
	private int mBottomSpace = 0,
				mRightSpace = 0;

	// Public Constructors

	public BottomRightSpaceDecoration(int BottomSpace, int rightSpace) {
		mBottomSpace = BottomSpace;
		mRightSpace = rightSpace;
	}


	// Override Properties

	@Override
	public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Both offsets are applied to every item, so the last column and last row also get the
		// space.
		outRect.bottom = mBottomSpace;
		outRect.right = mRightSpace;
	}
}
