/*
 * Renders a settings row whose tap calls a click listener held by its SettingsButtonRow model. a()
 * inflates the row layout, keeps its title view and adds it as a child. setModel then fills in the
 * title and attaches the click handler to the inflated view, so a() must run first or mView is
 * null.
 */
package com.veltavo.discoverygo.controls.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.models.settings.BaseSettingsRow;
import com.veltavo.discoverygo.models.settings.SettingsButtonRow;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class SettingsButtonView extends SettingsRowView {
	private final static String TAG = CrashlyticsLogger.getTag(SettingsButtonView.class);

	// UI
	View mView;
	TextView mTitleTextView;

	public SettingsButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SettingsButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SettingsButtonView(Context context) {
		super(context);
	}

	@Override
	public final void a() {
		// Inflated with no parent, so layout params from the XML root are not applied, and addView
		// uses default params.
		mView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
		mTitleTextView = (TextView)mView.findViewById(R.id.txt_settings_desc);
		addView(mView);
	}

	@Override
	public void setModel(final BaseSettingsRow baseRow) {
		// Any other row type is only logged, and the view is left as it was.
		if (baseRow instanceof SettingsButtonRow) {
			final SettingsButtonRow model = (SettingsButtonRow)baseRow;
			setTitle(model.getTitle());
			mView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// The listener is fetched from the model at click time and receives this row
					// view, not the inner inflated view.
					model.getClickListener().onClick(SettingsButtonView.this);
				}
			});
		} else {
			CrashlyticsLogger.logWarning("setting model of type: " + baseRow.getClass().getSimpleName() + "; expecting: " + SettingsButtonRow.class.getSimpleName());
		}
	}

	/**
	 * The null check lets a title be set before a() has run, with no effect.
	 */
	public void setTitle(String title) {
		if (mTitleTextView != null) {
			mTitleTextView.setText(title);
		}
	}

	@Override
	public int getLayoutId() { return R.layout.row_settings_button; }
}
