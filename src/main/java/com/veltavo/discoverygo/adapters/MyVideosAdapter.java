/*
 * Binds the rows of the My Videos list. Each row shows a show or a video from a MyVideosItem, with
 * its thumbnail, name, license expiry label, resume progress and a play or lock button. Row clicks
 * go to MyVideosAdapterListener, and the callback used depends on the list type given at
 * construction. In edit mode each row shows a check box instead of the play/lock button, and
 * checking a box records the item id in mDeletionItems, which getSelectedItems turns back into
 * items. Thumbnail loading and row sizing are posted to the UI handler because both read measured
 * view widths.
 */
package com.veltavo.discoverygo.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.Stream;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.adapters.base.LoadMoreAdapter;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.listeners.content.MyVideosAdapterListener;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.discoverygo.models.myvideos.MyVideosContentItem;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Rows are bound from the base class's items; each wraps an IContentModel that binding casts to
 * MyVideosContentItem, whose own item is either a Show or a Video.
 */
public final class MyVideosAdapter extends LoadMoreAdapter<MyVideosItem> {
    /**
     * Row thumbnail height as a fraction of thumbnail width: square on phones and two thirds on
     * tablets, used by the row sizing in bindItemViewHolder.
     */
    private static final float THUMBNAIL_IMAGE_RATIO_PHONE = 1f;
    private static final float THUMBNAIL_IMAGE_RATIO_TABLET = 0.66666667f;
    /**
     * Keeps track of which IDs have been checked for deletion
     */
    public HashSet<String> mDeletionItems;

    /**
     * Receives row clicks; which of its callbacks fires depends on mMyVideosType.
     */
    private MyVideosAdapterListener mMyVideosAdapterListener;
    /**
     * Chooses both the click callback and the cast applied to the clicked content: Video for
     * WATCHLIST and CONTINUE_WATCHING, Show for FAVORITES; any other value makes clicks do
     * nothing.
     */
    private MyVideosTypeEnum mMyVideosType;
    /**
     * Read on every bind to show either the check box or the play/lock button; it is changed only
     * through setEditMode.
     */
    private boolean mIsEditMode = false;

    /*
     ****************************************
     * Constructor
     ****************************************
     */

    public MyVideosAdapter(DeviceForm deviceForm, MyVideosTypeEnum myVideosType, MyVideosAdapterListener myVideosAdapterListener) {
        super(deviceForm);
        mMyVideosType = myVideosType;
        mMyVideosAdapterListener = myVideosAdapterListener;
        // Shared with every view holder, whose check box listener adds and removes item ids here.
        mDeletionItems = new HashSet<>();
    }

    /*
     ****************************************
     * Getters / Setters
     ****************************************
     */

    /**
     * Gets the items checked for deletion
     *
     * @return the checked items, or an empty list when none are checked.
     */
    public List<MyVideosItem> getSelectedItems() {
        // Walks all loaded items and keeps, in list order, those whose content id is in
        // mDeletionItems; with nothing checked the loaded items are not scanned at all.
        if (mDeletionItems != null && mDeletionItems.size() > 0) {
            return Stream.of(mItems).filter(item -> isItemSelected(item)).toList();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The rows' items as media content, or null before any items were added.
     */
    public List<IMediaContent> getMediaContent() {
        // Copies into a new list, so callers get the items typed as IMediaContent without holding
        // the adapter's own list.
        return mItems != null ? new ArrayList<IMediaContent>(mItems) : null;
    }

    /**
     * Selection is keyed by the wrapped content id, the same value bindItemViewHolder stores as
     * the row tag.
     */
    private boolean isItemSelected(MyVideosItem myVideosItem) {
        return mDeletionItems.contains(myVideosItem.getItem().getId());
    }

    /**
     * Set edit mode for the adapter.  Turning edit mode ON clears
     * all checked items.
     *
     * @param isEditMode <code>true</code> for edit mode ON; otherwise false
     */
    public final void setEditMode(boolean isEditMode) {
        // Leaving edit mode keeps the selection, so getSelectedItems still returns what was
        // checked. notifyDataSetChanged rebinds every row, which switches check box visibility and
        // resets each box to the stored selection.
        mIsEditMode = isEditMode;
        if (isEditMode) {
            mDeletionItems.clear();
        }
        notifyDataSetChanged();
    }

    /*
     ****************************************
     * RecyclerView.Adapter methods
     ****************************************
     */

    @Override
    public final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyVideosViewHolder viewHolder = (MyVideosViewHolder) holder;
        final IContentModel item = getItem(position).getItem();
        final Context context = viewHolder.itemView.getContext();

        // The tag must be set before the check box state is restored below. setChecked fires
        // onCheckedChanged when the state changes, and that listener reads this tag, so a stale
        // tag on a recycled row would add or remove the previous item's id.
        viewHolder.itemView.setTag(item.getId());

        // Posted so that getWidth is read after layout, since a freshly bound view can still
        // report a width of 0. The image URL is requested for the measured width: square on phones
        // and 16x9 on tablets, each with a matching loading placeholder.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                int thumbnailWidth = viewHolder.mVideoThumbnail.getWidth();
                RelEnum imageRel = isPhone() ? RelEnum.IMAGE_1x1 : RelEnum.IMAGE_16x9;
                int placeholder = isPhone() ? R.drawable.loading_1_x_1 : R.drawable.loading_16_x_9;
                String thumbnailHref = item.getImageHref(imageRel, thumbnailWidth);

                ImageLoader.loadInto(context, thumbnailHref, viewHolder.mVideoThumbnail, placeholder);
            }
        });

        // Sizes the whole row from the thumbnail width. On a tablet a 480 px thumbnail gives 480 *
        // 0.66666667 = 320 after truncation, plus the extra-height dimension. On a phone the ratio
        // is 1, so the height is the thumbnail width plus that extra; the width keeps the row's
        // current width.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                float thumbnailSizeRatio = mDeviceForm == DeviceForm.Tablet ? THUMBNAIL_IMAGE_RATIO_TABLET : THUMBNAIL_IMAGE_RATIO_PHONE;

                Resources resources = viewHolder.itemView.getResources();
                int extraHeight = resources.getDimensionPixelSize(R.dimen.row_myvideos_item_extra_height);

                int width = viewHolder.itemView.getWidth();
                int height = (int) (viewHolder.mVideoThumbnail.getWidth() * thumbnailSizeRatio) + extraHeight;

                ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
                // A view without layout params gets new RecyclerView params; existing ones are
                // changed in place and then set again, so the view requests a new layout.
                if (layoutParams == null) {
                    layoutParams = new RecyclerView.LayoutParams(width, height);
                } else {
                    layoutParams.width = width;
                    layoutParams.height = height;
                }

                viewHolder.itemView.setLayoutParams(layoutParams);
            }
        });

        // Clears the logo when there is no URL, so a recycled row does not keep the previous
        // item's logo.
        if (viewHolder.mNetworkLogo != null) {
            String networkLogoColorUrl = item.getPrimaryNetwork().getLogoColorUrl();
            if (networkLogoColorUrl != null) {
                ImageLoader.loadIntoView(context, networkLogoColorUrl, viewHolder.mNetworkLogo);
            } else {
                viewHolder.mNetworkLogo.setImageDrawable(null);
            }
        }

        if (!DiscoveryApplication.getInstance().hasMultipleProviders()) {
            viewHolder.mNetworkLogo.setVisibility(View.GONE);
        }

        // Default title; each branch below replaces it.
        viewHolder.mVideoNameTextView.setText(item.getName());

        MyVideosContentItem myVideosContentItem = (MyVideosContentItem) item;
        // Shows get a bold title, and every view that only videos fill is hidden: season/episode,
        // play/lock container, row selector, expiry, play/lock button and progress.
        if (myVideosContentItem.getItem() instanceof Show) {
            Show show = (Show) myVideosContentItem.getItem();
            viewHolder.mVideoNameTextView.setText(show.getName());
            viewHolder.mVideoNameTextView.setTypeface(null, Typeface.BOLD);
            viewHolder.mSeasonEpisodeTextView.setVisibility(View.GONE);

            viewHolder.mLayoutPlayLockContainer.setVisibility(View.GONE);
            viewHolder.mRowSelectorView.setVisibility(View.GONE);
            viewHolder.mVideoExpiryTextView.setVisibility(View.GONE);
            viewHolder.mPlayLockButton.setVisibility(View.GONE);
            viewHolder.mVideoProgressBar.setVisibility(View.GONE);
        } else {

            // Normal weight, the selector and the play/lock button are restored here because a
            // recycled row may last have shown a Show with them hidden.
            Video video = ((Video) myVideosContentItem.getItem());
            viewHolder.mVideoNameTextView.setTypeface(null, Typeface.NORMAL);
            viewHolder.mRowSelectorView.setVisibility(View.VISIBLE);
            viewHolder.mPlayLockButton.setVisibility(View.VISIBLE);

            // Stunt items show their own name on up to three lines with no season/episode; other
            // videos show the show name with season/episode numbers.
            if(item.getTypeEnum() == TypeEnum.STUNT) {
                viewHolder.mVideoNameTextView.setText(item.getName());
                viewHolder.mVideoNameTextView.setMaxLines(3);
                viewHolder.mSeasonEpisodeTextView.setVisibility(View.GONE);
            } else {
                viewHolder.mVideoNameTextView.setText(video.getShowName());
                viewHolder.mSeasonEpisodeTextView.setText(video.getSeasonEpisodeNumbers());
                viewHolder.mSeasonEpisodeTextView.setVisibility(View.VISIBLE);
            }

            // The expiry window opens 28 days before the license end date. With an end date 10
            // days ahead, the window opened 18 days ago, so the row reads the expires label plus a
            // relative day label. A video here must have a license with an end date.
            Date endDate = video.getLicense().getEndDate();
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endDate);
            calendar.add(Calendar.DATE, -28); // 28 days before the license ends

            String expiryString;
            int textBackgroundColor;

            Date startLicenseWindowDate = calendar.getTime();

            // Reset before the checks below, because a recycled row may still carry an earlier
            // label or the red background.
            viewHolder.mVideoExpiryTextView.setVisibility(View.GONE);
            viewHolder.mVideoExpiryTextView.setBackground(viewHolder.mExpiryDefaultBackground);

            // License ends within the next 28 days
            if (now.after(startLicenseWindowDate)) {
                expiryString = String.format("%s %s", context.getString(R.string.expires), DateTimeUtils
                        .getRelativeDayLabel(context, endDate));
                viewHolder.mVideoExpiryTextView.setText(expiryString);
                viewHolder.mVideoExpiryTextView.setVisibility(View.VISIBLE);
            }

            // Video has a license and has expired
            if (now.after(endDate)) {
                // Runs after the 28-day check and overwrites its text. A license that ended
                // yesterday therefore shows EXPIRED with the end date's month and day on a red
                // overlay.
                expiryString = String.format("EXPIRED %s",
                        DateTimeUtils.formatDate(endDate, "MM/dd"));
                textBackgroundColor = ContextCompat.getColor(context, R.color.activity_transparent_overlay_red);
                viewHolder.mVideoExpiryTextView.setText(expiryString);
                viewHolder.mVideoExpiryTextView.setBackgroundColor(textBackgroundColor);
                viewHolder.mVideoExpiryTextView.setVisibility(View.VISIBLE);
            }

            // The resume fraction is scaled to a whole percent: 0.456 becomes Math.round(45.6) =
            // 46. Zero or a negative value hides the bar.
            float progress = video.getResumePositionPercent();
            if (progress > 0) {
                int roundedProgress = Math.round(progress * 100.0f);

                viewHolder.mVideoProgressBar.setProgress(roundedProgress);
                viewHolder.mVideoProgressBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mVideoProgressBar.setVisibility(View.GONE);
            }

            Drawable tintedDrawable;
            // With a play link the button shows the play icon tinted with the theme color. Without
            // one it shows a lock icon, whose drawable and tint depend on whether a signed-in
            // affiliate exists.
            if (video.getPlayLinkHref() != null) {
                tintedDrawable = context.getResources().getDrawable(R.drawable.button_play);
                viewHolder.mPlayLockButton.setImageDrawable(ColorHelper.tintDrawable(tintedDrawable, ColorHelper. getThemeColor()));
            } else {
                // Signed in: the no_authz lock, set untinted below. Not signed in: the no_auth
                // lock, tinted with the theme color.
                int lockIdRes = SignedInAffiliateManager.getRequests().getSignedInAffiliate(context) != null ? R.drawable.button_lock_no_authz : R.drawable.button_lock_no_auth;
                tintedDrawable = context.getResources().getDrawable(lockIdRes );

                // The lock icon for a signed-in affiliate keeps its own colors
                if (SignedInAffiliateManager.getRequests().getSignedInAffiliate(context) != null)
                    viewHolder.mPlayLockButton.setImageDrawable(tintedDrawable);
                else
                    viewHolder.mPlayLockButton.setImageDrawable(ColorHelper.tintDrawable(tintedDrawable, ColorHelper.getThemeColor()));

            }
        }

        // Restores the stored selection. If a recycled box flips to unchecked, the listener
        // removes this row's id, which does nothing because the id was absent; a flip to checked
        // adds an id that is already present.
        boolean isChecked = false;
        String itemId = item.getId();
        if (this.mDeletionItems != null && this.mDeletionItems.size() > 0 && this.mDeletionItems.contains(itemId)) {
            isChecked = true;
        }

        viewHolder.mCheckBox.setChecked(isChecked);

        // Every state of the check box background gets the theme color.
        DrawableCompat.setTintList(viewHolder.mCheckBox.getBackground(),
                ColorHelper.createColorStateList(ColorHelper.getThemeColor(), ColorHelper.getThemeColor(), ColorHelper.getThemeColor(), ColorHelper.getThemeColor()));

        // Outside edit mode the row alpha is reset to full, since a row dimmed while checked may
        // be reused. In edit mode the dimming is left to the check box listener.
        if (this.mIsEditMode) {
            viewHolder.mCheckBox.setVisibility(View.VISIBLE);
            viewHolder.mPlayLockButtonContainer.setVisibility(View.GONE);
        } else {
            viewHolder.mCheckBox.setVisibility(View.GONE);
            viewHolder.mPlayLockButtonContainer.setVisibility(View.VISIBLE);
            viewHolder.setRowDimmed(false);
        }
    }

    /**
     * Each holder gets a listener that looks up the item at click time, so a recycled holder
     * always reports the item now at its position.
     */
    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.row_myvideos_item, parent, false);
        return new MyVideosViewHolder(view, new MyVideosClickListener() {
            @Override
            public void onItemClick(int position) {
                IContentModel content = null;
                MyVideosItem myVideosItem = getItem(position);

                // Each step of the chain is checked, so a position with no item or no wrapped
                // content produces no callback.
                if (myVideosItem != null && myVideosItem.getItem() != null) {
                    MyVideosContentItem contentItem = (MyVideosContentItem) myVideosItem.getItem();

                    if (contentItem.getItem() != null) {
                        content = contentItem.getItem();
                    }
                }

                if (content != null) {
                    if (mMyVideosType == MyVideosTypeEnum.WATCHLIST) {
                        mMyVideosAdapterListener.onVideoClicked((Video) content);
                    } else if (mMyVideosType == MyVideosTypeEnum.CONTINUE_WATCHING) {
                        mMyVideosAdapterListener.onContinueWatchingVideoClicked((Video) content);
                    } else if (mMyVideosType == MyVideosTypeEnum.FAVORITES) {
                        mMyVideosAdapterListener.onShowClicked((Show) content);
                    }
                }
            }
        });
    }

    /*
     ****************************************
     * Inner Classes / Interfaces
     ****************************************
     */

    interface MyVideosClickListener {
        /**
         * Passes an adapter position rather than an item; the adapter resolves the item itself.
         */
        void onItemClick(int position);
    }

    /**
     * Non-static, so its check box listener can update the adapter's mDeletionItems.
     */
    final class MyVideosViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        ImageView mVideoThumbnail;      // Dynamic

        TextView mVideoNameTextView;    // List Item Name
        TextView mSeasonEpisodeTextView; // Season/Episode
        public TextView mVideoExpiryTextView;  // Expiry Time
        /**
         * The layout's original background, kept so that binding can undo the red expired overlay
         * when the row is reused.
         */
        private Drawable mExpiryDefaultBackground;
        ImageView mNetworkLogo;         // Dynamic Video Source image
        ProgressBar mVideoProgressBar;  // Dynamic ProgressBar state value View

        CheckBox mCheckBox;

        private RelativeLayout mLayoutContainer;        // Dynamic Container
        /**
         * Refers to the same view as mPlayLockButtonContainer, since both are looked up by the
         * same id; hiding either field hides both.
         */
        RelativeLayout mLayoutPlayLockContainer;
        View mRowSelectorView;

        View mPlayLockButtonContainer;
        ImageButton mPlayLockButton;        // Dynamic Play/Lock Button

        private MyVideosClickListener mMyVideosVideoViewHolderClickListener;

        public MyVideosViewHolder(View itemView, MyVideosClickListener myVideosClickListener) {
            super(itemView);
            mMyVideosVideoViewHolderClickListener = myVideosClickListener;

            mLayoutContainer = (RelativeLayout) itemView.findViewById(R.id.layout_content_container);

            mVideoThumbnail = (ImageView) itemView.findViewById(R.id.img_video_thumbnail);
            mVideoNameTextView = (TextView) itemView.findViewById(R.id.txt_video_name);
            mSeasonEpisodeTextView = (TextView) itemView.findViewById(R.id.txt_season_episode_numbers);
            mVideoExpiryTextView = (TextView) itemView.findViewById(R.id.txt_myvideos_video_expiry);
            // Must come after the expiry view lookup; it stores that view's background as defined
            // in the layout.
            mExpiryDefaultBackground = mVideoExpiryTextView.getBackground();
            mVideoProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar_video);
            mNetworkLogo = (ImageView) itemView.findViewById(R.id.img_network_logo);

            mLayoutPlayLockContainer = (RelativeLayout) itemView.findViewById(R.id.layout_play_lock_buttons);
            mRowSelectorView = itemView.findViewById(R.id.layout_row_selector);
            mPlayLockButtonContainer = itemView.findViewById(R.id.layout_play_lock_buttons);
            mPlayLockButton = (ImageButton) itemView.findViewById(R.id.btn_play_lock);

            // The check box id comes from another library's resources, so the row layout has to
            // use that id.
            mCheckBox = (CheckBox) itemView.findViewById(com.appboy.ui.R.id.checkbox);
            // The holder is its own check box listener, so selection changes reach mDeletionItems
            // without passing through the click listener.
            mCheckBox.setOnCheckedChangeListener(this);

            mPlayLockButton.setOnClickListener(this);
            // Taps on the play/lock button and on the rest of the row both go to onClick.
            itemView.setOnClickListener(this);

            ColorHelper.tintDrawable(mCheckBox.getBackground(), ColorHelper.getThemeColor());

            // The cast requires the progress drawable to be a LayerDrawable. Its layers are tinted
            // with the theme color and two greys, in that order.
            LayerDrawable drawable = (LayerDrawable) mVideoProgressBar.getProgressDrawable();
            ColorHelper.tintLayers(drawable, ColorHelper.getThemeColor(), ContextCompat.getColor(itemView.getContext(), R.color.grey444), ContextCompat.getColor(itemView.getContext(), R.color.grey666));
        }

        public void setRowDimmed(boolean isDimmed) {
            // Dims only the content container, at half opacity, leaving the rest of the row
            // opaque.
            mLayoutContainer.setAlpha(isDimmed ? 0.5f : 1.0f);
        }

        @Override
        public void onClick(View v) {
            // The button and the row report the same adapter position, so both fire the same
            // callback.
            if (v.getId() == R.id.btn_play_lock) {
                mMyVideosVideoViewHolderClickListener.onItemClick(getAdapterPosition());
            } else {
                mMyVideosVideoViewHolderClickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Force update the UI no matter what
            setRowDimmed(isChecked);
            // The tag is the item id set during binding. The HashSet ignores a repeated add and
            // the removal of an absent id.
            if (isChecked) {
                // If the item isn't in the list, then add it
                mDeletionItems.add((String) itemView.getTag());
            } else {
                mDeletionItems.remove(itemView.getTag());
            }
        }
    }
}
