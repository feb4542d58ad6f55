/*
 * Horizontal strip of text tabs on the theme accent colour, built from label and listener pairs.
 * setButtons turns each pair into an equally weighted TextView. A click runs the pair's listener,
 * then dims every tab and highlights the clicked one. selectTab takes the same path by triggering
 * the button's click.
 */
package com.veltavo.discoverygo.controls.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.util.ColorHelper;

import java.util.ArrayList;
import java.util.List;

public class ButtonTabGroup extends LinearLayout {
    private int mSelectedTab;
    /**
     * Views built by setButtons, in the same order as mButtonDataList; resetButtonStates and
     * selectTab index into it.
     */
    private List<TextView> mButtonList;
    /**
     * The listener in a pair may be null; a click then only updates the highlight.
     */
    private List<Pair<String, OnClickListener>> mButtonDataList;

    public ButtonTabGroup(Context context) {
        super(context);
        init();
    }

    public ButtonTabGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ButtonTabGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public ButtonTabGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        this.mButtonDataList = new ArrayList();
        this.mButtonList = new ArrayList();
        setOrientation(HORIZONTAL);
        setWeightSum(1.0f);
        setBackgroundColor(ColorHelper.getThemeAccentColor());
    }

    /**
     * The array must hold at least two pairs, or the loop below throws
     * ArrayIndexOutOfBoundsException.
     */
    public final void setButtons(Pair<String, OnClickListener>... buttonDescriptionTupleList) {
        // Only the first two pairs are taken
        for (int i = 0; i < 2; i++) {
            this.mButtonDataList.add(buttonDescriptionTupleList[i]);
        }
        removeAllViews();
        if (this.mButtonDataList != null && this.mButtonDataList.size() != 0) {
            this.mButtonList.clear();
            int buttonItemCount = this.mButtonDataList.size();
            // Each of n tabs gets 1/n of the 1.0 weight sum, so two tabs get 0.5 each.
            float weight = 1.0f / ((float) buttonItemCount);
            for (int position = 0; position < buttonItemCount; position++) {
                List<TextView> buttonList = this.mButtonList;
                final Pair<String, OnClickListener> pair = this.mButtonDataList.get(position);
                final TextView button = new TextView(getContext());
                // -1 is MATCH_PARENT in both directions.
                LayoutParams buttonLayoutParams = new LayoutParams(-1, -1);
                buttonLayoutParams.weight = weight;
                int paddingSize = getResources().getDimensionPixelSize(R.dimen.shows_az_radio_drawable_padding);
                int paddingRightSize = getResources().getDimensionPixelSize(R.dimen.shows_az_radio_text_padding_right);
                // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel size read from the
                // dimension.
                button.setTextSize(0, (float) getResources().getDimensionPixelSize(R.dimen.text_font_size_medium));
                button.setText((CharSequence) pair.first);
                button.setLayoutParams(buttonLayoutParams);
                button.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                button.setSingleLine(true);
                button.setPadding(0, 0, paddingRightSize, 0);
                button.setBackgroundResource(R.drawable.horizontal_tab_strip_indicator);
                button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.horizontal_tab_strip_drawable_left, 0, 0, 0);
                button.setCompoundDrawablePadding(paddingSize);
                // 17 is Gravity.CENTER.
                button.setGravity(17);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The pair's listener runs before the highlight changes, so while it runs
                        // the previous tab still looks selected.
                        if (pair.second != null) {
                            ((OnClickListener) pair.second).onClick(v);
                        }
                        resetButtonStates();
                        button.setSelected(true);
                        button.setAlpha(1.0f);
                        // Style 1 is Typeface.BOLD. Together with full alpha it marks the selected
                        // tab, while the others use 0.7 alpha and normal style.
                        button.setTypeface(null, 1);
                    }
                });
                buttonList.add(button);
            }
            if (this.mButtonList.size() > 0) {
                for (View button : this.mButtonList) {
                    addView(button);
                }
            }
            // All tabs start unselected; nothing is highlighted until a tap or selectTab.
            resetButtonStates();
        }
    }

    final void resetButtonStates() {
        if (this.mButtonList != null && this.mButtonList.size() != 0) {
            for (TextView button : this.mButtonList) {
                button.setAlpha(0.7f);
                button.setTypeface(null, Typeface.NORMAL);
                button.setSelected(false);
            }
        }
    }

    public final void selectTab(int position) {
        // Positions at or beyond the tab count are ignored, but a negative position makes get
        // throw.
        if (this.mButtonList != null && this.mButtonList.size() > position) {
            // callOnClick runs the same handler as a user tap, including the pair's own listener.
            this.mButtonList.get(position).callOnClick();
            // Only this method updates mSelectedTab, so user taps leave it unchanged; it starts at
            // 0.
            this.mSelectedTab = position;
        }
    }

    public int getSelectedTab() {
        return this.mSelectedTab;
    }
}
