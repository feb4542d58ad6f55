package com.veltavo.discoverygo.controls.verticalslider.items;

import android.view.View;

/**
 * One row of the vertical navigation slider.
 */
public interface SliderItem {
    View createView(View parent);

    boolean isAvailable();

    int getIndicatorColor();

    void select();

    void deselect();

    void setSelected(boolean isSelected);
}
