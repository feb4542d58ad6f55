/*
 * Lists a show's videos in a RecyclerView through LoadMoreAdapter, using either a full or an
 * embedded row style chosen at construction. createItemViewHolder inflates the row layout for that
 * style and attaches an anonymous VideoClickListener, which turns holder positions into Video
 * items and forwards them to the ShowVideoAdapterListener. bindItemViewHolder passes the video to
 * the holder. The holder's bind sets text and the button image at once, then posts two runnables
 * to the UI handler that size the thumbnail request and the row from the laid-out widths. Row
 * clicks and WatchlistViewHolder callbacks all travel from holder to VideoClickListener to
 * ShowVideoAdapterListener.
 */
package com.veltavo.discoverygo.adapters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.base.LoadMoreAdapter;
import com.veltavo.discoverygo.adapters.base.WatchlistViewHolder;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.listeners.content.ShowVideoAdapterListener;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.DateTimeUtils;

public final class ShowVideoAdapter extends LoadMoreAdapter<Video> {

    // The aspect ratio of the thumbnail on tablet.
    // This will be H/W.
    private static final float THUMBNAIL_IMAGE_RATIO_TABLET = 0.5625f;
    /**
     * Used only when isPhone() is true, the display is full and mDeviceForm is not Tablet. For a
     * 400 px wide thumbnail this gives a 400 px image area, against 225 px with the 0.5625 ratio.
     */
    private static final float VIDEO_THUMBNAIL_IMAGE_RATIO_PHONE = 1f;
    /**
     * Receives the resolved Video for every row, watchlist and info event.
     */
    private ShowVideoAdapterListener mShowVideoAdapterListener;

    /**
     * DISPLAY_FULL inflates row_episode_extra, fills the description and makes the play/lock
     * button clickable. DISPLAY_SHORT inflates the embedded layout and leaves the button without a
     * listener.
     */
    public enum DisplayType {
        DISPLAY_SHORT, DISPLAY_FULL
    }


    private DisplayType mExtraDisplayType;

    public ShowVideoAdapter(DeviceForm deviceForm, ShowVideoAdapterListener listener, DisplayType extraDisplayType) {
        super(deviceForm);
        mExtraDisplayType = extraDisplayType;
        mShowVideoAdapterListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // A listener is built for each holder. Each callback reads the item at click time, so it
        // sees the current list, and it does nothing when the lookup returns null.
        VideoClickListener listener = new VideoClickListener() {
            @Override
            public void onRowClick(int clickPosition) {
                Video video = getItem(clickPosition);
                if (video != null) {
                    mShowVideoAdapterListener.onVideoClick(video);
                }
            }

            // The holder calls onPlayClick from onWatchlistAdd and onInfoClick from
            // onWatchlistRemove, so these two callbacks report watchlist changes.
            @Override
            public void onPlayClick(int clickPosition) {
                Video video = getItem(clickPosition);
                if (video != null) {
                    mShowVideoAdapterListener.onVideoWatchlistAdd(video);
                }
            }

            @Override
            public void onInfoClick(int clickPosition) {
                Video video = getItem(clickPosition);
                if (video != null) {
                    mShowVideoAdapterListener.onVideoWatchlistRemove(video);
                }
            }

            // Reached from the holder's onInfoClick; it reports an info request for the video.
            @Override
            public void onExtraClick(int clickPosition) {
                Video video = getVideo(clickPosition);
                if (video != null) {
                    mShowVideoAdapterListener.onVideoInfoClick(video);
                }
            }
        };

        // The display type fixed in the constructor picks the same layout for every row of this
        // adapter.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(mExtraDisplayType == DisplayType.DISPLAY_FULL ? R.layout.row_episode_extra :
                R.layout.row_episode_embedded_extra, parent, false);
        if (isPhone()) {
            return new TabletVideoViewHolder(itemView, listener);
        } else {
            return new PhoneVideoViewHolder(itemView, listener);
        }
    }

    /**
     * Dispatches on the holder's runtime type. Both subclasses only call VideoViewHolder.bind, and
     * a null video leaves the holder untouched.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Video video = getVideo(position);
        if (video != null) {
            if (viewHolder instanceof TabletVideoViewHolder) {
                ((TabletVideoViewHolder) viewHolder).bind(video);
            } else if (viewHolder instanceof PhoneVideoViewHolder) {
                ((PhoneVideoViewHolder) viewHolder).bind(video);
            }
        }
    }

    /**
     * Adds nothing beyond VideoViewHolder.
     */
    final class PhoneVideoViewHolder extends VideoViewHolder {

        public PhoneVideoViewHolder(View view, VideoClickListener listener) {
            super(view, listener);
        }

        @Override
        public void bind(Video show) {
            super.bind(show);
        }
    }

    final class TabletVideoViewHolder extends VideoViewHolder {

        public TabletVideoViewHolder(View view, VideoClickListener listener) {
            super(view, listener);
        }

        @Override
        public void bind(Video show) {
            super.bind(show);
        }
    }

    /**
     * Holds one row's views and receives watchlist callbacks from WatchlistViewHolder. It relays
     * every event by adapter position to the VideoClickListener built in createItemViewHolder.
     */
    abstract class VideoViewHolder extends WatchlistViewHolder implements View.OnClickListener {

        protected RelativeLayout mRootView;
        private ImageView mVideoThumbnail;
        protected TextView mExtraTitleTextView;
        protected TextView mExtraDescriptionTextView;
        protected TextView mDurationTextView;
        private ImageButton mPlayLockButton;
        private VideoClickListener mShowVideoViewHolderClickListener;

        /**
         * row_show_container must be a RelativeLayout, because bind may replace its layout params
         * with RelativeLayout.LayoutParams. The whole row is clickable in both styles.
         */
        public VideoViewHolder(View itemView, VideoClickListener listener) {
            super(itemView);
            mRootView = (RelativeLayout) itemView.findViewById(R.id.row_show_container);
            mShowVideoViewHolderClickListener = listener;
            itemView.setOnClickListener(this);

            mVideoThumbnail = (ImageView) itemView.findViewById(R.id.img_video_thumbnail);
            mExtraTitleTextView = (TextView) itemView.findViewById(R.id.txt_extra_label);
            mExtraDescriptionTextView = (TextView) itemView.findViewById(R.id.txt_extra_description);
            mDurationTextView = (TextView) itemView.findViewById(R.id.txt_duration_label);
            mPlayLockButton = (ImageButton) itemView.findViewById(R.id.btn_play_lock);
            if (mExtraDisplayType == DisplayType.DISPLAY_FULL) {
                mPlayLockButton.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(final View view) {
            // The play/lock button and the rest of the row both report onRowClick, so a tap on
            // either ends in onVideoClick.
            switch (view.getId()) {
                case R.id.btn_play_lock:
                    mShowVideoViewHolderClickListener.onRowClick(getAdapterPosition());
                    break;
                default:
                    mShowVideoViewHolderClickListener.onRowClick(getAdapterPosition());
                    break;
            }
        }

        /**
         * The position comes from WatchlistViewHolder and is passed through unchanged.
         */
        @Override
        public void onWatchlistAdd(final int position) {
            mShowVideoViewHolderClickListener.onPlayClick(position);
        }

        @Override
        public void onWatchlistRemove(final int position) {
            mShowVideoViewHolderClickListener.onInfoClick(position);
        }

        @Override
        public void onInfoClick(final int position) {
            mShowVideoViewHolderClickListener.onExtraClick(position);
        }

        /**
         * The text and the button image are set immediately. Width-dependent work is posted to the
         * UI handler, so it runs after the current UI work, when the views are expected to have a
         * width.
         */
        public void bind(final Video video) {

            super.hideOverlay();

            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The thumbnail's pixel width is read when the runnable runs, and getImageHref
                    // uses it to request an image of that size.
                    int width = mVideoThumbnail.getWidth();
                    RelEnum imageSizeRel = RelEnum.IMAGE_16x9;
                    int errorResId;

                    // Only full rows on phones use the square 1x1 image and placeholder; every
                    // other case keeps 16x9.
                    if (mExtraDisplayType == DisplayType.DISPLAY_FULL && isPhone()) {
                        imageSizeRel = RelEnum.IMAGE_1x1;
                        errorResId = R.drawable.loading_1_x_1;
                    } else {
                        errorResId = R.drawable.loading_16_x_9;
                    }
                    String url = video.getImageHref(imageSizeRel, width);

                    ImageLoader.loadInto(itemView.getContext(), url, mVideoThumbnail, errorResId);
                }
            });

            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    // We must calculate the extra view's height after the width is laid out because
                    // we must base the height off the width.
                    float videoThumbnailRatio = THUMBNAIL_IMAGE_RATIO_TABLET;

                    // The ratio is 0.5625 unless the row is full, isPhone() is true and
                    // mDeviceForm is not Tablet, in which case it is 1. Example: a 320 px
                    // thumbnail with an 80 px extra height gives 320 + 80 = 400 for a full phone
                    // row, and (int)(320 * 0.5625) + 80 = 260 otherwise.
                    if (!isPhone() || mExtraDisplayType != DisplayType.DISPLAY_FULL) {
                        videoThumbnailRatio = THUMBNAIL_IMAGE_RATIO_TABLET;
                    } else {
                        videoThumbnailRatio = (mDeviceForm == DeviceForm.Tablet) ? THUMBNAIL_IMAGE_RATIO_TABLET : VIDEO_THUMBNAIL_IMAGE_RATIO_PHONE;
                    }
                    final Resources resources = itemView.getResources();
                    final int extraContainerHeight = resources.getDimensionPixelSize(R.dimen.row_show_video_extra_height);
                    // The full display takes the root view's width; otherwise the thumbnail's.
                    final int width = mExtraDisplayType == DisplayType.DISPLAY_FULL ? mRootView.getWidth() : mVideoThumbnail.getWidth();
                    // The height always scales from the thumbnail width, even when the width comes
                    // from the root view.
                    final int height = (int) (mVideoThumbnail.getWidth() * videoThumbnailRatio) + extraContainerHeight;

                    // Reference the layout params for the container of the video thumbnail and extra data.
                    ViewGroup.LayoutParams layoutParams = mRootView.getLayoutParams();
                    // A root with no layout params gets new RelativeLayout params. Otherwise the
                    // existing params are changed in place and set again, so the new size takes
                    // effect.
                    if (layoutParams == null) {
                        layoutParams = new RelativeLayout.LayoutParams(width, height);
                    } else {
                        layoutParams.width = width;
                        layoutParams.height = height;
                    }
                    mRootView.setLayoutParams(layoutParams);
                }
            });

            if (mExtraDisplayType == DisplayType.DISPLAY_FULL) {
                Drawable buttonDrawable, tintedDrawable;
                // With a play link the row shows a theme-tinted play icon. Without one it shows a
                // lock: the untinted no_authz icon when an affiliate is signed in, or the tinted
                // no_auth icon when none is.
                if (video.getPlayLinkHref() != null) {
                    buttonDrawable = itemView.getContext().getResources().getDrawable(R.drawable.button_play);
                    tintedDrawable = ColorHelper.tintDrawable(buttonDrawable, ColorHelper.getThemeColor());
                    mPlayLockButton.setImageDrawable(tintedDrawable);
                } else {
                    buttonDrawable = itemView.getContext().getResources().getDrawable(SignedInAffiliateManager.getRequests().getSignedInAffiliate(itemView.getContext()) != null ? R.drawable.button_lock_no_authz : R.drawable.button_lock_no_auth);
                    if (SignedInAffiliateManager.getRequests().getSignedInAffiliate(itemView.getContext()) != null) {
                        mPlayLockButton.setImageDrawable(buttonDrawable);
                    } else {
                        tintedDrawable = ColorHelper.tintDrawable(buttonDrawable, ColorHelper.getThemeColor());
                        mPlayLockButton.setImageDrawable(tintedDrawable);
                    }
                }
                // Only full rows show the description, and the standard text is used.
                mExtraDescriptionTextView.setText(video.getDescription().getStandard());
            }
            // Both display types show the short duration and the video name.
            mDurationTextView.setText(DateTimeUtils.formatDurationShort(video.getDurationMilliseconds()));
            mExtraTitleTextView.setText(video.getName());
        }
    }

    /**
     * Position-based bridge from the holders to the adapter; createItemViewHolder decides which
     * ShowVideoAdapterListener call each callback maps to.
     */
    interface VideoClickListener {
        /**
         * @param position the position where the click occurred
         */
        void onRowClick(int position);

        /**
         * @param position the position where the click occurred
         */
        void onPlayClick(int position);

        /**
         * @param position the position where the click occurred
         */
        void onInfoClick(int position);

        /**
         * @param position the position for the extra where the click occurred
         */
        void onExtraClick(int position);
    }

    /**
     * Get the relevant video for the specified position.
     *
     * @param position The position of the desired video.
     *
     * @return The found video or null if not found.
     */
    private Video getVideo(int position) {
        return getItem(position);
    }
}
