/*
 * Inflates action_buttons_show, finds the two image buttons and registers this view as their click
 * handler; onClick then dispatches by view ID. A listener must be supplied through
 * setActionButtonsClickListener before any tap, because onClick fetches it through a getter that
 * throws when none is set. The visibility setters act directly on the buttons found at
 * construction.
 */
package com.veltavo.discoverygo.controls.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.listeners.content.ShowDetailsListener;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * Row of info and Twitter-follow buttons that routes clicks to an
 * ShowDetailsListener.
 */
public class ShowActionButtonsView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = CrashlyticsLogger.getTag(ShowActionButtonsView.class);
    private ShowDetailsListener mOnShowActionButtonsClickListener;
    private ImageButton mInfoButton;
    private ImageButton mTwitterFollowButton;

    public ShowActionButtonsView(Context context) {
        this(context, null);
    }

    public ShowActionButtonsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowActionButtonsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(getLayoutId(), null);

        mInfoButton = (ImageButton) v.findViewById(R.id.btn_info);
        mTwitterFollowButton = (ImageButton) v.findViewById(R.id.btn_twitter_follow);

        // The null checks let the layout leave out either button without failing at construction.
        if (mInfoButton != null) {
            mInfoButton.setOnClickListener(this);
        }

        if (mTwitterFollowButton != null) {
            mTwitterFollowButton.setOnClickListener(this);
        }
        addView(v);
    }

    public void setActionButtonsClickListener(ShowDetailsListener clickListener) {
        this.mOnShowActionButtonsClickListener = clickListener;
    }

    private ShowDetailsListener getShowActionButtonsClickListener() {
        // Checked on every click, so a missing listener shows up on the first tap rather than at
        // construction.
        if (mOnShowActionButtonsClickListener == null)
            throw new IllegalArgumentException("ActionButtonsClickListener not set");

        return mOnShowActionButtonsClickListener;
    }

    @Override
    public void onClick(View v) {
        // IDs other than the two buttons fall through and do nothing.
        switch (v.getId()) {
            case R.id.btn_info:
                getShowActionButtonsClickListener().onInfoClick();
                break;
            case R.id.btn_twitter_follow:
                getShowActionButtonsClickListener().onTwitterFollowClick();
                break;
        }
    }

    private int getLayoutId() {
        return R.layout.action_buttons_show;
    }

    /**
     * Takes a View visibility constant such as View.GONE, and needs btn_info to exist in the
     * layout.
     */
    public void setInfoButtonVisibility(int visibility) {
        mInfoButton.setVisibility(visibility);
    }

    public void setTwitterFollowButtonVisibility(int visibility) {
        mTwitterFollowButton.setVisibility(visibility);
    }
}
