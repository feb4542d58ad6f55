/*
 * Reserves a fixed bottom offset under each RecyclerView item, widening the space after every row,
 * the last one included.
 */
package com.veltavo.discoverygo.controls.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class BottomPaddingDecoration extends RecyclerView.ItemDecoration {
    private int mBottomSpace = 0;

    // Public Constructors

    public BottomPaddingDecoration(int BottomSpace) {
        mBottomSpace = BottomSpace;
    }


    // Override Properties

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // One value for every position, with no check on the adapter position or item count.
        outRect.bottom = mBottomSpace;
    }

}
