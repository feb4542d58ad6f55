/*
 * Shows a curated list whose items wrap videos, one row per item. Creating a row picks a tablet
 * holder, which adds a description and wide details, or a phone holder, which adds expiration
 * text. Both share VideoViewHolderBase binding: the thumbnail load and the row resize are posted
 * to the UI handler, and the network logo, titles, resume progress and play or lock icon are set
 * directly. Taps on the row and on the play/lock button report the curated item, while the base
 * holder's three watchlist/info callbacks are turned into video callbacks on the
 * ContentItemListener. Every callback resolves its position to an item at tap time.
 */
package com.veltavo.discoverygo.adapters;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.adapters.base.LoadMoreAdapter;
import com.veltavo.discoverygo.adapters.base.WatchlistViewHolder;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.listeners.content.ContentItemListener;
import com.veltavo.discoverygo.models.api.CuratedlistItem;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.models.enums.TypeEnum;

public final class CuratedlistVideoAdapter extends LoadMoreAdapter<CuratedlistItem> {

    private static final float THUMBNAIL_IMAGE_RATIO_TABLET = 0.5625F;       // 9/16
    private static final float VIDEO_THUMBNAIL_IMAGE_RATIO_PHONE = 1F;    // 1

    private ContentItemListener mCuratedlistVideoAdapterListener;

    /**
     * The device form goes to the base adapter; the choice of holder and the image shape below
     * branch on it.
     */
    public CuratedlistVideoAdapter(DeviceForm deviceForm, ContentItemListener listener) {
        super(deviceForm);

        mCuratedlistVideoAdapterListener = listener;
    }

    interface CuratedlistClickListener {
        void onCuratedlistClick(int position);
        void onVideoClick(int position);
        void onVideoInfoClick(int position);
        void onVideoLockClick(int position);
    }

    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Create a new view
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_curatedlist_video, parent, false);

        // One callback object is shared by the holder created here; each method looks up the item
        // at the position given at tap time.
        final CuratedlistClickListener listener = new CuratedlistClickListener() {
            @Override
            public final void onCuratedlistClick(int position) {
                CuratedlistItem selectedListItem = getItem(position);

                if (selectedListItem != null) {
                    mCuratedlistVideoAdapterListener.onCuratedItem(selectedListItem);
                }
            }

            @Override
            public final void onVideoClick(int position) {
                Video selectedVideo = getVideo(position);

                if (selectedVideo != null) {
                    mCuratedlistVideoAdapterListener.onVideoTapped(selectedVideo);
                }
            }

            @Override
            public final void onVideoInfoClick(int position) {
                Video selectedVideo = getVideo(position);

                if (selectedVideo != null) {
                    mCuratedlistVideoAdapterListener.onVideoLongPressed(selectedVideo);
                }
            }

            @Override
            public final void onVideoLockClick(int position) {
                // This is the only callback that reports a missing video, passing
                // CURATEDLIST_ERROR to onContentItemSelected; the other three drop it silently.
                Video selectedVideo = getVideo(position);

                if (selectedVideo != null) {
                    mCuratedlistVideoAdapterListener.onVideoOptions(selectedVideo);
                } else {
                    mCuratedlistVideoAdapterListener.onContentItemSelected(ErrorCode.CURATEDLIST_ERROR);
                }
            }
        };

        // Create a new ViewHolder
        if (isTablet()) {
            return new DescriptionVideoViewHolder(rowView, listener);
        } else {
            return new VideoViewHolder(rowView, listener);
        }
    }

    @Override
    public final void bindItemViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Video video = getVideo(position);
        // Items with no video leave the holder as last bound.
        if (video != null) {
            ((VideoViewHolderBase) holder).bindVideo(video);
        }
    }

    /**
     * Returns null when the position has no item or the item has no payload. The cast throws
     * ClassCastException if a payload is not a Video.
     */
    private Video getVideo(int position) {
        CuratedlistItem curatedlistItem = getItem(position);
        if (curatedlistItem != null && curatedlistItem.getItem() != null) {
            return (Video) curatedlistItem.getItem();
        } else {
            return null;
        }
    }

    abstract class VideoViewHolderBase extends WatchlistViewHolder implements View.OnClickListener {
        private ImageView mVideoThumbnail;
        private ImageView mNetworkLogo;
        private TextView mShowNameTextView;
        /**
         * Read from the layout at construction so a normal bind can restore it after a stunt bind
         * has forced 2 lines on this recycled holder.
         */
        private final int mShowNameMaxLines;
        private TextView mVideoNameTextView;
        private ImageButton mPlayLockButton;

        protected TextView mMetaDataTextView;

        private CuratedlistClickListener mCuratedlistViewHolderClickListener;

        public VideoViewHolderBase(View rowView, CuratedlistClickListener onClickListener) {
            super(rowView);
            // Grab the individual views
            mVideoThumbnail = (ImageView) rowView.findViewById(R.id.img_video_thumbnail);
            mNetworkLogo = (ImageView) rowView.findViewById(R.id.img_network_logo);
            mShowNameTextView = (TextView) rowView.findViewById(R.id.txt_show_name);
            mShowNameMaxLines = mShowNameTextView.getMaxLines();
            mVideoNameTextView = (TextView) rowView.findViewById(R.id.txt_video_name);
            mPlayLockButton = (ImageButton) rowView.findViewById(R.id.btn_play_lock);
            mPlayLockButton.setOnClickListener(this);

            mMetaDataTextView = (TextView) rowView.findViewById(R.id.txt_video_meta);

            mCuratedlistViewHolderClickListener = onClickListener;
            rowView.setOnClickListener(this);
        }

        /**
         * The add callback from the base holder is forwarded as onVideoClick, which reports
         * onVideoTapped.
         */
        @Override
        public final void onWatchlistAdd(int position) {
            mCuratedlistViewHolderClickListener.onVideoClick(position);
        }

        /**
         * The remove callback is forwarded as onVideoInfoClick, which reports onVideoLongPressed.
         */
        @Override
        public final void onWatchlistRemove(int position) {
            mCuratedlistViewHolderClickListener.onVideoInfoClick(position);
        }

        /**
         * The info callback is forwarded as onVideoLockClick, which reports onVideoOptions.
         */
        @Override
        public final void onInfoClick(int position) {
            mCuratedlistViewHolderClickListener.onVideoLockClick(position);
        }

        @Override
        public void onClick(View view) {
            // Both branches report the curated item, so a tap on the play/lock button does the
            // same as a tap anywhere else on the row.
            switch (view.getId()) {
                case R.id.btn_play_lock:
                    mCuratedlistViewHolderClickListener.onCuratedlistClick(getAdapterPosition());
                    break;
                default:
                    mCuratedlistViewHolderClickListener.onCuratedlistClick(getAdapterPosition());
                    break;
            }
        }

        public void bindVideo(final Video video) {
            super.hideOverlay();

            // Load the image to the View
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    final int thumbnailWidth = mVideoThumbnail.getWidth();
                    // Phones ask for a square image with the 1x1 placeholder; tablets ask for 16x9
                    // with its placeholder, which is also shown if the load fails.
                    RelEnum relEnum = isPhone() ? RelEnum.IMAGE_1x1 : RelEnum.IMAGE_16x9;
                    int errorResId = isPhone() ? R.drawable.loading_1_x_1 : R.drawable.loading_16_x_9;

                    String imageUrl = video.getImageHref(relEnum, thumbnailWidth);
                    // With no URL nothing is loaded, and the view keeps whatever image it last
                    // had.
                    if (imageUrl != null) {
                        ImageLoader.loadInto(itemView.getContext(), imageUrl, mVideoThumbnail, Integer.valueOf(errorResId));
                    }
                }
            });

            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    float thumbnailImageRatio = mDeviceForm == DeviceForm.Tablet ? THUMBNAIL_IMAGE_RATIO_TABLET : VIDEO_THUMBNAIL_IMAGE_RATIO_PHONE;

                    int videoRowExtraHeight = itemView.getResources().getDimensionPixelSize(R.dimen.row_show_video_extra_height);
                    // For example, a tablet thumbnail 640 px wide gives 640 * 0.5625 = 360 plus
                    // the extra height; a phone thumbnail 300 px wide gives 300 plus the extra.
                    // The cast truncates any fraction.
                    int height = videoRowExtraHeight + (int) (mVideoThumbnail.getWidth() * thumbnailImageRatio);
                    int width = itemView.getWidth();

                    ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                    // Params are created when missing, otherwise changed in place; in both cases
                    // they are reapplied, because setLayoutParams is what requests a new layout.
                    if (layoutParams == null) {
                        layoutParams = new RecyclerView.LayoutParams(width, height);
                    } else {
                        layoutParams.width = width;
                        layoutParams.height = height;
                    }

                    itemView.setLayoutParams(layoutParams);
                }
            });

            if (mNetworkLogo != null) {
                DiscoveryApplication.getInstance();
                // The logo is shown only when there are several providers; otherwise its view is
                // hidden.
                if (DiscoveryApplication.hasMultipleProviders()) {
                    // The video must have a primary network here, since its result is used without
                    // a null check.
                    String networkLogoUrl = video.getPrimaryNetwork().getLogoColorUrl();
                    if (networkLogoUrl != null) {
                        ImageLoader.loadIntoView(itemView.getContext(), networkLogoUrl, mNetworkLogo);
                    } else {
                        // Cleared so a recycled row does not keep the previous video's network
                        // logo.
                        mNetworkLogo.setImageDrawable(null);
                    }
                }else {
                    mNetworkLogo.setVisibility(View.GONE);
                }
            }

            // A stunt video puts its own name in the show-name line, allowing up to 2 lines, and
            // hides the video-name line. Other videos show both names and restore the layout's
            // line limit.
            if (video.getTypeEnum() == TypeEnum.STUNT) {
                mShowNameTextView.setText(video.getName());
                mShowNameTextView.setMaxLines(2);
                mVideoNameTextView.setVisibility(View.GONE);
            } else {
                mVideoNameTextView.setText(video.getName());
                mVideoNameTextView.setVisibility(View.VISIBLE);

                mShowNameTextView.setText(video.getShowName());
                mShowNameTextView.setMaxLines(mShowNameMaxLines);
            }

            if (video.getResumePositionPercent() > 0F) {
                // For example, a resume position of 0.375 gives Math.round(37.5) = 38 as the
                // progress value.
                mVideoProgressBar.setProgress(Math.round(video.getResumePositionPercent() * 100F));
                mVideoProgressBar.setVisibility(View.VISIBLE);
            } else {
                mVideoProgressBar.setVisibility(View.GONE);
            }

            Drawable image;
            // A play link gives the play icon. Without one, a lock icon is chosen according to
            // whether an affiliate is signed in.
            if (video.getPlayLinkHref() != null) {
                image = itemView.getContext().getResources().getDrawable(R.drawable.button_play);
            } else {
                image = itemView.getContext().getResources().getDrawable(
                        SignedInAffiliateManager.getRequests().getSignedInAffiliate(itemView.getContext()) != null
                                ? R.drawable.button_lock_no_authz : R.drawable.button_lock_no_auth);
                if (SignedInAffiliateManager.getRequests().getSignedInAffiliate(itemView.getContext()) != null) {
                    // The signed-in lock icon is shown without the theme tint
                    mPlayLockButton.setImageDrawable(image);
                    // Returning here skips the tint below, so code added after this block does not
                    // run for the signed-in lock case.
                    return;
                }
            }
            mPlayLockButton.setImageDrawable(ColorHelper.tintDrawable(image, ColorHelper.getThemeColor()));
        }
    }

    /**
     * Phone holder: adds expiration text from the video's licence end date, so the video must
     * carry a licence.
     */
    final class VideoViewHolder extends VideoViewHolderBase {
        public VideoViewHolder(View rowView, CuratedlistClickListener onClickListener) {
            super(rowView, onClickListener);
        }

        @Override
        public final void bindVideo(final Video video) {
            super.bindVideo(video);

            String videoText = video.getExpirationDate(itemView.getContext(), video.getLicense().getEndDate());
            // The metadata text is rendered as HTML, so markup in it is shown formatted rather
            // than as literal text.
            mMetaDataTextView.setText(Html.fromHtml(videoText));
        }
    }

    /**
     * Tablet holder: adds the standard description and the wide details line under the common
     * fields.
     */
    final class DescriptionVideoViewHolder extends VideoViewHolderBase {
        private TextView mDescriptionTextView;

        public DescriptionVideoViewHolder(View rowView, CuratedlistClickListener onClickListener) {
            super(rowView, onClickListener);

            mDescriptionTextView = (TextView) rowView.findViewById(R.id.txt_video_description);
        }

        @Override
        public final void bindVideo(final Video video) {
            super.bindVideo(video);

            // The video must have a description object here, since getStandard is called on it
            // without a null check.
            mDescriptionTextView.setText(video.getDescription().getStandard());

            String videoText = video.getWideDetails(itemView.getContext());
            mMetaDataTextView.setText(Html.fromHtml(videoText));
        }
    }
}
