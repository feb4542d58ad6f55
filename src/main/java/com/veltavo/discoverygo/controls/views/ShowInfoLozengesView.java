/*
 * Inflates info_buttons_show, keeps the four lozenge views, and tints the info and share outlines
 * with the theme colour. All clicks go through a single onClick switch. The favourite heart keeps
 * its state in its background drawable: each tap reads that drawable to decide the new state,
 * swaps the background and then reports the new value. A listener must be set before the first
 * tap, or the click throws.
 */
package com.veltavo.discoverygo.controls.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.listeners.content.ShowInfoButtonsClickListener;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.models.api.Show;

/**
 * Row of lozenges for a show: favorite heart, info, share and preview. Clicks are reported to an
 * ShowInfoButtonsClickListener.
 */
public class ShowInfoLozengesView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = CrashlyticsLogger.getTag(ShowInfoLozengesView.class);

    private ShowInfoButtonsClickListener mOnShowLozengeClickListener;

    private ImageView mFavoriteImage;
    private ImageView mInfoImage;
    private ImageView mShareImage;
    private TextView mPreviewText;

    private Show mContentItem;
    private Context mContext;

    public ShowInfoLozengesView(Context context) {
        this(context, null);
    }

    public ShowInfoLozengesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowInfoLozengesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(getLayoutId(), null);

        mFavoriteImage = (ImageView) v.findViewById(R.id.txt_favorite);
        mInfoImage = (ImageView) v.findViewById(R.id.txt_info);
        mShareImage = (ImageView) v.findViewById(R.id.txt_share);
        mPreviewText = (TextView) v.findViewById(R.id.txt_preview);
        // The share lozenge is hidden from the start, and setMoreTextVisibility is the only way to
        // show it again.
        mShareImage.setVisibility(View.GONE);

        ColorHelper.setStrokeColor(mContext, mInfoImage, ColorHelper.getThemeColor());
        ColorHelper.setStrokeColor(mContext, mShareImage, ColorHelper.getThemeColor());

        // Unlike the other three lozenges, favourite is wired without a null check, so the layout
        // must provide txt_favorite.
        mFavoriteImage.setOnClickListener(this);
        if (mInfoImage != null) {
            mInfoImage.setOnClickListener(this);
        }
        if (mShareImage != null) {
            mShareImage.setOnClickListener(this);
        }
        if (mPreviewText != null) {
            mPreviewText.setOnClickListener(this);
        }
        addView(v);
    }

    public void setShowInfoButtonsClickListener(ShowInfoButtonsClickListener clickListener) {
        this.mOnShowLozengeClickListener = clickListener;
    }

    private ShowInfoButtonsClickListener getShowInfoButtonsClickListener() {
        // Checked on every click, so a missing listener surfaces at tap time.
        if (mOnShowLozengeClickListener == null)
            throw new IllegalArgumentException("ActionButtonsClickListener not set");

        return mOnShowLozengeClickListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_favorite:
                boolean toggleSwitch = false;
                // The heart counts as selected only when its background's ConstantState is the
                // same instance as that of a freshly loaded ic_heart_show_selected. While
                // ic_heart_show is displayed, toggleSwitch becomes true and the tap turns the
                // favourite on. While the selected heart is displayed, it stays false and the tap
                // turns it off.
                Drawable.ConstantState favoriteDrawableConstant = mFavoriteImage.getBackground().getConstantState();
                Drawable.ConstantState favoriteSelectedDrawableConstant = ContextCompat.getDrawable(mContext, R.drawable.ic_heart_show_selected).getConstantState();
                if (favoriteDrawableConstant != favoriteSelectedDrawableConstant) {
                    toggleSwitch = true;
                }
                // The heart is redrawn before the listener is told, so the display changes even if
                // the listener lookup then throws.
                setFavoriteDisplay(toggleSwitch);
                getShowInfoButtonsClickListener().onFavoriteClick(toggleSwitch);
                break;
            case R.id.txt_info:
                getShowInfoButtonsClickListener().onInfoClick();
                break;
            case R.id.txt_share:
                getShowInfoButtonsClickListener().onShareClick();
                break;
            case R.id.txt_preview:
                getShowInfoButtonsClickListener().onPreviewClick();
                break;
        }
    }

    private int getLayoutId() {
        return R.layout.info_buttons_show;
    }

    public void setFavoriteDisplay(boolean isChecked) {
        // true shows the selected heart and false the outline heart. This background is what the
        // next favourite tap reads to decide the toggle.
        mFavoriteImage.setBackground(isChecked ? ContextCompat.getDrawable(mContext, R.drawable.ic_heart_show_selected) : ContextCompat.getDrawable(mContext, R.drawable.ic_heart_show));
    }

    /**
     * Controls the share lozenge, the view the constructor hides.
     */
    public void setMoreTextVisibility(int visibility) {
        mShareImage.setVisibility(visibility);
    }

    public void setInfoTextVisibility(int visibility) {
        mInfoImage.setVisibility(visibility);
    }

    public void setFavoriteTextVisibility(int visibility) {
        mFavoriteImage.setVisibility(visibility);
    }

    public void setPreviewTextVisibility(int visibility) {
        mPreviewText.setVisibility(visibility);
    }

    public void setContentItem(Show item) {
        mContentItem = item;
    }
}
