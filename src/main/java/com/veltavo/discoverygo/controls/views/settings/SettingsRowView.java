package com.veltavo.discoverygo.controls.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.veltavo.discoverygo.models.settings.BaseSettingsRow;

/**
 * One row of the settings list; subclasses inflate their layout in {@link #a()} and show a row
 * model in {@link #setModel}.
 */
public abstract class SettingsRowView extends LinearLayout {

    public SettingsRowView(Context context) {
        super(context);
        a();
    }

    public SettingsRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        a();
    }

    public SettingsRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        a();
    }

    /**
     * Inflates the row's layout into this view and finds its child views.
     */
    public abstract void a();

    public abstract void setModel(BaseSettingsRow row);

    public abstract int getLayoutId();
}
