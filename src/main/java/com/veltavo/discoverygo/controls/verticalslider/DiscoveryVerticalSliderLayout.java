package com.veltavo.discoverygo.controls.verticalslider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.veltavo.discoverygo.controls.verticalslider.items.SliderItem;
import com.veltavo.discoverygo.controls.verticalslider.tabs.VerticalSliderView;

import java.util.List;

/**
 * The navigation slider of the home screen: a VerticalSliderView filling this layout.
 */
public class DiscoveryVerticalSliderLayout extends FrameLayout {
    private final VerticalSliderView mSliderView;

    public DiscoveryVerticalSliderLayout(Context context) {
        this(context, null);
    }

    public DiscoveryVerticalSliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSliderView = new VerticalSliderView(context);
        addView(mSliderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setItems(List<SliderItem> items) {
        mSliderView.addTabs(items);
    }

    /**
     * Called when the screen comes back: a row that opened another screen gives the selection back
     * to the row selected before it.
     */
    public void refresh() {
        mSliderView.cancelSelection();
    }
}
