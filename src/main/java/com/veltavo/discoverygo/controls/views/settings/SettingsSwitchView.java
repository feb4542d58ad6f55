/*
 * Renders a settings row with a title and a Switch bound to a SettingsSwitchRow model. a()
 * inflates the layout and keeps the title and switch views; setModel, which needs those views,
 * sets the title and checked state and attaches a click handler that reports the switch's new
 * state to the model's listener. The switch is tinted through ColorHelper when the model starts
 * checked. The stored context is the one passed to whichever constructor ran and is used only for
 * that tint.
 */
package com.veltavo.discoverygo.controls.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.models.settings.BaseSettingsRow;
import com.veltavo.discoverygo.models.settings.SettingsSwitchRow;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class SettingsSwitchView extends SettingsRowView {
	private final static String TAG = CrashlyticsLogger.getTag(SettingsSwitchView.class);

	// UI
	private TextView mTitleTextView;
	private Switch mSettingSwitch;
	private Context mContext;

	public SettingsSwitchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		mContext = context;
	}

	public SettingsSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public SettingsSwitchView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public final void a() {
		View view = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
		mTitleTextView = (TextView)view.findViewById(R.id.txt_settings_desc);
		mSettingSwitch = (Switch)view.findViewById(R.id.switch_settings);
		addView(view);
	}

	@Override
	public void setModel(final BaseSettingsRow baseRow) {
		if (baseRow instanceof SettingsSwitchRow) {
			final SettingsSwitchRow row = (SettingsSwitchRow)baseRow;
			mTitleTextView.setText(row.getTitle());
			// The state is set before any handler is attached, and the handler is an
			// OnClickListener rather than a checked-change listener, so this programmatic change
			// never calls the model's listener; only user taps do.
			mSettingSwitch.setChecked(row.isChecked());
			// The tint is applied only when the row starts checked; later toggles do not call
			// tintSwitch here.
			if (mSettingSwitch.isChecked()) {
				ColorHelper.tintSwitch(mContext, mSettingSwitch);
			}
			mSettingSwitch.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A Switch toggles its state before running its click listener, so isChecked()
					// here already returns the new value.
					row.getCheckedChangeListener().onCheckedChanged(mSettingSwitch, mSettingSwitch.isChecked());
				}
			});
		} else {
			CrashlyticsLogger.logWarning("setting model of type: " + baseRow.getClass().getSimpleName() + "; expecting: " + SettingsSwitchRow.class.getSimpleName());
		}
	}

	@Override
	public int getLayoutId() { return R.layout.row_settings_switch; }
}
