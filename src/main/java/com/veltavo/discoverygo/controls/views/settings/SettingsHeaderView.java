/*
 * Renders a settings section header from a SettingsHeaderRow by showing its title text. a()
 * inflates the header layout, keeps the container and title views, and adds the layout as a child.
 * setModel writes to the title view without a null check, so a() must run before it. Passing a
 * model of another row type only logs a warning and leaves the current title unchanged.
 */
package com.veltavo.discoverygo.controls.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.models.settings.BaseSettingsRow;
import com.veltavo.discoverygo.models.settings.SettingsHeaderRow;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public final class SettingsHeaderView extends SettingsRowView {
	private String TAG = CrashlyticsLogger.getTag(getClass());

	// UI
	RelativeLayout mContainer;
	TextView mTitleTextView;

	public SettingsHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingsHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsHeaderView(Context context) {
		super(context);
	}

	@Override
	public final void a() {
		View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
		mContainer = (RelativeLayout)view.findViewById(R.id.container_settings);
		mTitleTextView = (TextView)view.findViewById(R.id.txt_settings_desc);
		addView(view);
	}

	@Override
	public final void setModel(final BaseSettingsRow baseRow) {
		if (baseRow instanceof SettingsHeaderRow) {
			final SettingsHeaderRow model = (SettingsHeaderRow)baseRow;
			// The header has no click handling; only the title is set.
			mTitleTextView.setText(model.getTitle());
		} else {
			CrashlyticsLogger.logWarning("setting model of type: " + baseRow.getClass().getSimpleName() + "; expecting: " + SettingsHeaderRow.class.getSimpleName());
		}
	}

	@Override
	public final int getLayoutId() { return R.layout.row_settings_header; }
}
