/*
 * Two-option toggle built from custom_switch_layout: a left and a right radio button, each with a
 * bottom-border view tinted in the theme colour. Tapping a side reports it to the
 * CustomSwitchListener, shows that side's border and hides the other. It then sets both checked
 * states explicitly. Only the attribute-set constructor inflates the layout; this is the one
 * Android calls when the view is declared in XML. The context-only constructor leaves every view
 * field null.
 */
package com.veltavo.discoverygo.controls.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.listeners.content.CustomSwitchListener;
import com.veltavo.discoverygo.util.ColorHelper;

public class CustomSwitchView extends RadioGroup {
    public Context mContext;
    /**
     * Must be set before the first tap, because getCustomSwitchListener throws when it is missing.
     */
    private CustomSwitchListener mCustomSwitchListener;
    public RadioGroup mToggleRadioGroup;
    public RadioButton mLeftRadioButton;
    public RadioButton mRightRadioButton;
    public View mLeftItemSelected;
    public View mRightItemSelected;

    public void setCustomSwitchListener(CustomSwitchListener customSwitchListener){
        this.mCustomSwitchListener = customSwitchListener;
    }

    public CustomSwitchView(Context context) {
        super(context);
        this.mContext = context;
    }

    public CustomSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent and added below as this RadioGroup's single child, so the
        // inner views are found on v rather than on this.
        View v = inflater.inflate(getLayoutId(), null);

        mToggleRadioGroup = (RadioGroup)v.findViewById(R.id.toggle_radiobutton);
        mLeftRadioButton = (RadioButton) v.findViewById(R.id.left_button);
        mRightRadioButton = (RadioButton) v.findViewById(R.id.right_button);

        mLeftItemSelected = v.findViewById(R.id.leftViewBottomBorder);
        mRightItemSelected = v.findViewById(R.id.rightViewBottomBorder);

        mLeftItemSelected.setBackgroundColor(ColorHelper.getThemeColor());
        mRightItemSelected.setBackgroundColor(ColorHelper.getThemeColor());

        mLeftRadioButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is called before the borders and checked states change. If it is
                // unset, the exception stops the tap from updating the display.
                getCustomSwitchListener().onLeftSelected();
                mLeftItemSelected.setVisibility(View.VISIBLE);
                mRightItemSelected.setVisibility(View.GONE);
                mLeftRadioButton.setChecked(true);
                mRightRadioButton.setChecked(false);
            }
        });

        mRightRadioButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getCustomSwitchListener().onRightSelected();
                mRightItemSelected.setVisibility(View.VISIBLE);
                mLeftItemSelected.setVisibility(View.GONE);
                mRightRadioButton.setChecked(true);
                mLeftRadioButton.setChecked(false);
            }
        });

        // MATCH_PARENT in both directions makes the inflated layout fill this view.
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        v.setLayoutParams(layoutParams);
        addView(v);
    }

    private int getLayoutId() {
        return R.layout.custom_switch_layout;
    }

    private CustomSwitchListener getCustomSwitchListener() {
        // The missing-listener error appears at tap time, not at construction.
        if (mCustomSwitchListener == null)
            throw new IllegalArgumentException("CustomSwitchListener not set");

        return mCustomSwitchListener;
    }
}
