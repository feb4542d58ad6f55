package com.veltavo.discoverygo.controls.decorations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;

/**
 * Reserves space under each RecyclerView item and paints a divider drawable at the top of that
 * space. getItemOffsets makes the gap and onDraw fills it, so the two only line up when the gap is
 * at least as tall as the drawable.
 */
public final class DividerDecoration extends RecyclerView.ItemDecoration
{
    private Drawable mDivider;
    private int mBottomSpace = 0;

    // Public Constructors

    public DividerDecoration(Context context, int BottomSpace) {
        mBottomSpace = BottomSpace;
        // The drawable is loaded once here and shared by all draws; only its bounds change.
        mDivider = context.getResources().getDrawable(R.drawable.divider_live_streams_vertical);
    }


    // Override Properties

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = mBottomSpace;
    }

    @Override
    public final void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the list's inner width, between its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Only attached children are visited, so dividers appear just for rows currently laid out.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts below the child's bottom margin; for example, a child bottom of 300
            // with a margin of 8 and a drawable 2 tall gives bounds from 308 to 310.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            // Bounds must be set before each draw, since the same drawable is reused for every
            // child.
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

}
