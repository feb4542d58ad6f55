package com.veltavo.discoverygo.controls.decorations;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

// for putting some margin on the bottom of an item in a Recycler View
public final class BottomMarginDecoration extends RecyclerView.ItemDecoration
{
    private int mBottomSpace = 0;

    // Public Constructors

    public BottomMarginDecoration(int BottomSpace)
    {
        mBottomSpace = BottomSpace;
    }


    // Override Properties

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
    {
        // Every item gets the same bottom offset in pixels, the last item included, with no
        // per-position difference.
        outRect.bottom = mBottomSpace;
    }
}
