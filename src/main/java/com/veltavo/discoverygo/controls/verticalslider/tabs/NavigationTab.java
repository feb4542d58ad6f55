/*
 * Base for one row of the vertical slider menu. Subclasses supply the label, an icon as a resource
 * id or URL, availability, colors and layout. createView inflates the layout, binds those values
 * and starts the row dimmed. After that, select, deselect and setSelected only change the look of
 * the views createView found, so calling them earlier shows nothing. select also fires the click
 * listener given at construction before highlighting, and VerticalSliderView drives these calls as
 * the user taps rows.
 */
package com.veltavo.discoverygo.controls.verticalslider.tabs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.controls.verticalslider.items.SliderItem;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.util.ColorHelper;

/**
 * Tab view containers that provide a selection state
 * indicator for the slidable menus.
 */
public abstract class NavigationTab implements SliderItem {

    /**
     * Filled by createView. It stays null until then, or when the layout has no view with the
     * matching id, which is why every use checks for null.
     */
    private TextView mNavigationNameTextView;
    private ImageView mNavigationIconImageView;
    private View mSelectedViewIndicator;

    /**
     * Called by select() with a null view argument, so the listener cannot rely on which view was
     * clicked.
     */
    private View.OnClickListener mClickListener;
    protected DeviceForm mDeviceForm;

    /**
     * @param deviceForm device form the drawer will be hosted.
     */
    protected NavigationTab(DeviceForm deviceForm, View.OnClickListener onClickListener){
        mDeviceForm = deviceForm;
        mClickListener = onClickListener;
    }

    @Nullable
    public String getLabel(Context context) {
        return null;
    }

    @DrawableRes
    public int getIconResId() {
        // Zero means no drawable. createView then hides the icon view unless an icon was loaded from a URL.
        return 0;
    }

    @Nullable
    public String getIconUrl(){
        return null;
    }

    /**
     * Whether the row can show as the selected one; rows that only open something else are not.
     */
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isAvailable() {
        // Returning false keeps the row dimmed in setSelected. VerticalSliderView then only
        // forwards taps to select() without moving its indicator.
        return true;
    }

    @Override
    public int getIndicatorColor(){ return ColorHelper.getThemeAccentColor(); }

    /**
     * Inflate and bind resources for the tab.
     */
    @Override
    public View createView(View parent) {
        Context context = parent.getContext();
        int layoutResId = getLayoutResId();
        // No root is passed, so the row comes back unattached; VerticalSliderView adds it to its
        // strip itself.
        View tabView = View.inflate(context, layoutResId, null);

        // Each lookup returns null when the inflated layout lacks that id, and the later steps
        // skip that view.
        mSelectedViewIndicator = tabView.findViewById(R.id.view_selector);
        mNavigationNameTextView = (TextView) tabView.findViewById(R.id.txt_navigation_name);
        if (mNavigationNameTextView != null) {
            mNavigationNameTextView.setText(getLabel(context));
        }
        mNavigationIconImageView = (ImageView) tabView.findViewById(R.id.img_navigation_icon);
        if (mNavigationIconImageView != null) {
            boolean loadedFromUrl = false;
            // A URL icon is used only when the application reports multiple providers; otherwise
            // the code falls through to the drawable resource.
            if (getIconUrl() != null) {
                DiscoveryApplication.getInstance();
                if (DiscoveryApplication.hasMultipleProviders()) {
                    ImageLoader.loadIntoView(context, getIconUrl(), mNavigationIconImageView);
                    loadedFromUrl = true;
                }
            }
            if (!loadedFromUrl && getIconResId() > 0){
                mNavigationIconImageView.setImageDrawable(context.getResources().getDrawable(getIconResId()));
            }

            // An icon loaded from a URL stays visible even when getIconResId() returns 0.
            if(!loadedFromUrl && getIconResId() == 0){
                mNavigationIconImageView.setVisibility(View.GONE);
            }
        }
        // Every new row starts dimmed at alpha 0.6, and the caller highlights the right one
        // afterwards.
        setSelected(false);
        return tabView;
    }

    @Override
    public final void select(){
        if (mClickListener != null) {
            mClickListener.onClick(null);
        }
        setSelected(true);
    }

    @Override
    public final void deselect(){
        setSelected(false);
    }

    @Override
    public final void setSelected(boolean isSelected){
        // Unavailable tabs are never shown as selected
        isSelected = (isAvailable() && isSelected);

        if (mNavigationNameTextView != null){
            mNavigationNameTextView.setAlpha(isSelected ? 1.0f : 0.6f);
        }

        if (mNavigationIconImageView != null){
            mNavigationIconImageView.setAlpha(isSelected ? 1.0f : 0.6f);
        }

        // The bar takes the indicator color when selected and the row background color otherwise,
        // so an unselected bar blends into the row.
        if (mSelectedViewIndicator != null){
            Context context = mSelectedViewIndicator.getContext();
            if(isSelected){
                mSelectedViewIndicator.setBackgroundColor(getIndicatorColor());
            }else{
                mSelectedViewIndicator.setBackgroundColor(getBackgroundColor(context));
            }

        }
    }

    /**
     * Overridable; used for the unselected indicator bar.
     */
    public int getBackgroundColor(Context context){
        return ContextCompat.getColor(context, R.color.navigation_background_network);
    }

    public int getLayoutResId(){
        return R.layout.row_network_navigation;
    }
}
