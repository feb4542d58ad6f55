/*
 * Binds the CollectionItem rows of one named shelf into two row layouts: items whose content is a
 * Show get a ShowViewHolder, and every other item gets a VideoViewHolder. getItemViewType turns
 * each item's content class into a ContentTypeEnum value minus one, and createItemViewHolder
 * chooses the layout from that number, so the two methods must stay in step. Each holder reports
 * clicks as adapter positions to a HomeRecentClickListener, which looks the item up again, sends a
 * navigation analytics event for row clicks and passes the model on to the
 * HomeRecentAdapterListener given at construction. Image loading and row resizing are posted to
 * the UI handler, while text and button state are set directly during binding.
 */
package com.veltavo.discoverygo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.veltavo.discoverygo.adapters.types.ContentTypeEnum;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.controls.views.CustomImageView;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.listeners.content.HomeRecentAdapterListener;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.models.api.Manual;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.discoverygo.util.DeviceUtils;
import com.veltavo.models.enums.TypeEnum;

/**
 * Adapter that contains items to display on a shelf.
 * Adapter ensures that each type creates and binds the correct view holder.
 *
 * @see LoadMoreAdapter
 * @see ContentTypeEnum
 */
public final class HomeRecentAdapter extends LoadMoreAdapter<CollectionItem>
{
    /**
     * Height-to-width ratios for resizing rows. 0.5625 makes the height 9/16 of the width, which
     * matches the 16x9 images requested. A Show on a device that is not a tablet gets 1.0, so its
     * image area is square.
     */
    private static final float SHOW_THUMBNAIL_IMAGE_RATIO_PHONE = 1.0f;
    private static final float VIDEO_THUMBNAIL_IMAGE_RATIO_PHONE = 0.5625f;
    private static final float THUMBNAIL_IMAGE_RATIO_TABLET = 0.5625f;

    /**
     * Used to resolve analytics strings in the click listener.
     */
    private final Context mContext;
    /**
     * Lower-cased into every row-click analytics label, so it must not be null.
     */
    private final String mShelfName;
    /**
     * Receives the resolved model for every click that the click listener forwards.
     */
    private HomeRecentAdapterListener mHomeRecentAdapterListener;

    public HomeRecentAdapter(Context context, String shelfName, HomeRecentAdapterListener homeRecentAdapterListener)
    {
        // The device form is handed to the base adapter, and the ratio choices below compare
        // mDeviceForm against DeviceForm.Tablet.
        super(DeviceUtils.getDeviceForm(context));
        mShelfName = shelfName;
        mContext = context;
        mHomeRecentAdapterListener = homeRecentAdapterListener;
    }

    /**
     * Attempts to create a view holder of the correct type.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        final RecyclerView.ViewHolder vh;

        // A new listener is made for each holder, but it keeps no state. Every callback re-reads
        // the item by position, so a recycled holder always acts on the item it currently shows.
        final HomeRecentClickListener listener = new HomeRecentClickListener()
        {
            @Override
            public void onItemClick(int position)
            {

                // A click on a position with no item is dropped, so neither analytics nor the
                // outer listener is called.
                final CollectionItem item = getItem(position);
                if (item == null)
                {
                    return;
                }

                String actionLabel = null;
                final String actionName;

                // For a video, the network code and show name come from the Video itself. For
                // example, a click at position 3 on shelf "Recent" gives the label
                // "<screentype>|recent|3|<show>,<episode name>".
                if (item.getTypeEnum() == TypeEnum.VIDEO)
                {
                    final String showName = ((Video) item.getItem()).getShowName();
                    actionName = ((Video) item.getItem()).getPrimaryNetworkCode() +
                            mContext.getString(R.string.analytics_pageview_show_page) + showName;
                    actionLabel = String.format("%s|%s|%s|%s",
                            mContext.getString(R.string.analytics_screentype_network_feature),
                            mShelfName.toLowerCase(),
                            position,
                            showName + "," + item.getItem().getName());
                }
                else //Curated list.
                {
                    // Every non-video type takes this branch. Its network code comes from the
                    // currently selected network, not from the item, and is empty when none is selected.
                    actionName = (NetworkManager.getRequests().getCurrentNetwork() != null
                            ? NetworkManager.getRequests().getCurrentNetwork().getCode() : "") +
                            mContext.getString(R.string.analytics_pageview_curated_list) + item.getItem().getName();
                    actionLabel = String.format("%s|%s|%s|%s",
                            mContext.getString(R.string.analytics_screentype_network_feature),
                            mShelfName.toLowerCase(),
                            position,
                            item.getItem().getName());
                }

                // The analytics event is sent before the outer listener is called, so it is
                // recorded even if that listener navigates away.
                MediaAnalytics.sendAnalyticsEvent(
                        MediaAnalytics.AnalyticsEvent.createNavigationEvent(mContext, actionLabel, actionName));
                mHomeRecentAdapterListener.onItemClick(item);
            }

            @Override
            public void onPlayClick(int position)
            {
                // The play, info and lock callbacks share one pattern. The item's content is cast
                // to Video, and a missing item or null content makes the call do nothing.
                CollectionItem item = getItem(position);
                Video video = null;
                if(item != null && item.getItem() != null)
                {
                    video = (Video)item.getItem();
                }
                if(video != null)
                {
                    mHomeRecentAdapterListener.onPlayClick(video);
                }
            }

            @Override
            public void onInfoClick(int position)
            {
                CollectionItem item = getItem(position);

                Video video = null;
                if(item != null && item.getItem() != null)
                {
                    video = (Video)item.getItem();
                }
                if(video != null)
                {
                    mHomeRecentAdapterListener.onInfoClick(video);
                }
            }

            @Override
            public void onLockClick(int position)
            {
                CollectionItem item = getItem(position);

                Video video = null;
                if(item != null && item.getItem() != null)
                {
                    video = (Video)item.getItem();
                }
                if(video != null)
                {
                    mHomeRecentAdapterListener.onLockClick(video);
                }
            }
        };

        // This must match getItemViewType, which returns ContentTypeEnum.SHOW - 1 for Show
        // content. Every other view type, including Manual and Curatedlist, falls through to the
        // video layout.
        if (viewType == (ContentTypeEnum.SHOW - 1))
        {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recent_show, parent, false);
            vh = new ShowViewHolder(view, listener);
        }
        else
        {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recent_video, parent, false);
            vh = new VideoViewHolder(view, listener);
        }

        return vh;
    }

    /**
     * Attempts to bind the view based on which item type it is.
     */
    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // A null item leaves the holder as it was last bound.
        final CollectionItem item = getItem(position);

        if (item != null)
        {
            if (holder instanceof VideoViewHolder)
            {
                ((VideoViewHolder) holder).bindContent(item.getItem());
            }
            else if (holder instanceof ShowViewHolder)
            {
                // A ShowViewHolder is only created for the SHOW view type, and that type is only
                // reported for Show content, so the cast follows from getItemViewType.
                final ShowViewHolder showHolder = (ShowViewHolder) holder;
                final Show show = (Show) item.getItem();

                // Posting delays the work until after the current bind, so the thumbnail width
                // read here comes later than bind time. A view that has not yet been laid out
                // reports 0.
                getUiHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        final String showImgUrl = show.getImageHref(RelEnum.IMAGE_16x9,
                                showHolder.mShowThumbnail.getWidth());
                        ImageLoader.loadInto(showHolder.itemView.getContext(),
                                showImgUrl,
                                showHolder.mShowThumbnail,
                                R.drawable.loading_16_x_9);
                        // The network logo appears only when no network is currently selected, the
                        // show has a primary network and the app has more than one provider. In
                        // every other case it is hidden.
                        if (NetworkManager.getRequests().getCurrentNetwork() == null &&
                                show.getPrimaryNetwork() != null)
                        {
                            DiscoveryApplication.getInstance();
                            if (DiscoveryApplication.hasMultipleProviders())
                            {
                                showHolder.mNetworkLogo.setVisibility(View.VISIBLE);
                                ImageLoader.loadIntoView(showHolder.itemView.getContext(),
                                        show.getPrimaryNetwork().getLogoColorUrl(),
                                        showHolder.mNetworkLogo);
                                // Returning here skips the GONE line below, which is the only
                                // place the logo is hidden again for a recycled row.
                                return;
                            }
                        }
                        showHolder.mNetworkLogo.setVisibility(View.GONE);
                    }
                });

                getUiHandler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Example: with an item width of 400 px, a phone gives 400 + extra, and a
                        // tablet gives (int)(400 * 0.5625) = 225 + extra. The extra height comes
                        // from a dimension resource.
                        final float imageRatio = (mDeviceForm != DeviceForm.Tablet && show instanceof Show) ? SHOW_THUMBNAIL_IMAGE_RATIO_PHONE : THUMBNAIL_IMAGE_RATIO_TABLET;
                        final int extraHeight = showHolder.itemView.getResources().getDimensionPixelSize(R.dimen.row_recent_show_extra_height);

                        final int newWidth = showHolder.itemView.getWidth();
                        final int newHeight = (int)(showHolder.itemView.getWidth() * imageRatio) + extraHeight;

                        ViewGroup.LayoutParams params = showHolder.itemView.getLayoutParams();

                        // A view not yet attached may have no layout params, so new RecyclerView
                        // params are created with the computed size.
                        if(params == null)
                        {
                            params = new RecyclerView.LayoutParams(newWidth, newHeight);
                        }
                        else
                        {
                            params.width = newWidth;
                            params.height = newHeight;
                        }

                        showHolder.itemView.setLayoutParams(params);
                    }
                });

                // The name is set at once rather than posted, so it shows on the first frame.
                showHolder.mShowNameTextView.setText(show.getName());
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        final int viewType = super.getItemViewType(position);

        // Only rows the base adapter reports as items are resolved by their content type.
        if (viewType == VIEWTYPE_ITEM)
        {
            // If an item is null or has an unrecognised content class, it defaults to VIDEO and so
            // gets the video layout.
            int contentType = ContentTypeEnum.VIDEO;
            final CollectionItem item = getItem(position);

            if (item != null)
            {
                final IContentModel content = item.getItem();

                if (content instanceof Show)
                {
                    contentType = ContentTypeEnum.SHOW;
                }
                else if (content instanceof Manual)
                {
                    contentType = ContentTypeEnum.MANUAL;
                }
                else if (content instanceof Curatedlist)
                {
                    contentType = ContentTypeEnum.CURATEDLIST;
                }
            }

            // The one-off shift must match the SHOW - 1 comparison in createItemViewHolder. For
            // example, SHOW becomes SHOW - 1, and MANUAL, CURATEDLIST and VIDEO become their own
            // values minus one, all of which go to the video layout.
            return contentType - 1;
        }
        else
        {
            return viewType;
        }
    }

    /**
     * View holder for showing a show.
     */
    final class ShowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        /**
         * These fields are left package-visible because the adapter's bind code reads them
         * directly from outside the holder.
         */
        CustomImageView mShowThumbnail;
        ImageView mNetworkLogo;
        TextView mShowNameTextView;

        private HomeRecentClickListener mHomeRecentViewHolderClickListener;

        public ShowViewHolder(View itemView, HomeRecentClickListener homeRecentViewHolderClickListener)
        {
            super(itemView);

            mHomeRecentViewHolderClickListener = homeRecentViewHolderClickListener;

            // The whole row is the click target. The position is read at click time, so it
            // reflects any moves since the row was bound.
            itemView.setOnClickListener(this);

            mShowThumbnail = (CustomImageView) itemView.findViewById(R.id.img_show_thumbnail);
            mNetworkLogo = (ImageView) itemView.findViewById(R.id.img_network_logo);
            mShowNameTextView = (TextView) itemView.findViewById(R.id.txt_show_name);
        }

        @Override
        public void onClick(View view)
        {
            mHomeRecentViewHolderClickListener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * Passes WatchlistViewHolder's watchlist-add, watchlist-remove and info callbacks on as play,
     * info and lock clicks in that order. The row and the play/lock button both go to onClick.
     */
    final class VideoViewHolder extends WatchlistViewHolder implements View.OnClickListener
    {
        private CustomImageView mVideoThumbnail;
        private ImageView mNetworkLogo;
        private TextView mVideoNameTextView;
        private TextView mSeasonEpisodeTextView;
        private TextView mDurationTextView;
        private ImageButton mPlayLockButton;
        private HomeRecentClickListener mHomeRecentViewHolderClickListener;

        /**
         * Constructor
         */
        public VideoViewHolder(View itemView, HomeRecentClickListener homeRecentViewHolderClickListener)
        {
            super(itemView);

            mHomeRecentViewHolderClickListener = homeRecentViewHolderClickListener;

            itemView.setOnClickListener(this);

            mVideoThumbnail = (CustomImageView) itemView.findViewById(R.id.img_video_thumbnail);
            mNetworkLogo = (ImageView) itemView.findViewById(R.id.img_network_logo);
            mVideoNameTextView = (TextView) itemView.findViewById(R.id.txt_video_name);
            mSeasonEpisodeTextView = (TextView) itemView.findViewById(R.id.txt_season_episode_numbers);
            mDurationTextView = (TextView)itemView.findViewById(R.id.txt_duration_label);
            mPlayLockButton = (ImageButton) itemView.findViewById(R.id.btn_play_lock);
            // The play/lock button uses this holder's onClick, so tapping it reports an item click
            // at the current adapter position.
            mPlayLockButton.setOnClickListener(this);
        }

        /**
         * When add watch list button is clicked
         */
        @Override
        public void onWatchlistAdd(int position)
        {
            mHomeRecentViewHolderClickListener.onPlayClick(position);
        }

        /**
         * When remove watch list button is clicked
         */
        @Override
        public void onWatchlistRemove(int position)
        {
            mHomeRecentViewHolderClickListener.onInfoClick(position);
        }

        /**
         * When the info button is clicked
         */
        @Override
        public void onInfoClick(int position)
        {
            mHomeRecentViewHolderClickListener.onLockClick(position);
        }

        /**
         * When the item is clicked
         */
        @Override
        public void onClick(View view)
        {
            mHomeRecentViewHolderClickListener.onItemClick(getAdapterPosition());
        }

        /**
         * Binds the content.
         */
        public void bindContent(IContentModel contentModel)
        {
            // Holders are recycled, so the overlay and duration label are reset first. Only the
            // clip branch below turns the duration back on.
            hideOverlay();
            mDurationTextView.setVisibility(View.GONE);

            final Video video;
            final Curatedlist curatedList;

            if (contentModel instanceof Video)
            {
                video = (Video) contentModel;
                curatedList = null;
            }
            else if(contentModel instanceof Curatedlist)
            {
                video = null;
                curatedList = (Curatedlist) contentModel;
            }
            else
            {
                video = null;
                curatedList = null;
            }

            // The image URL is built from the thumbnail's width after posting. The logo rules are
            // the same as for show rows: it is visible only with no current network, a primary
            // network and more than one provider.
            getUiHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    final String showImgUrl = contentModel.getImageHref(RelEnum.IMAGE_16x9, mVideoThumbnail.getWidth());
                    ImageLoader.loadInto(itemView.getContext(),
                            showImgUrl,
                            mVideoThumbnail,
                            R.drawable.loading_16_x_9);
                    if (NetworkManager.getRequests().getCurrentNetwork() == null &&
                            contentModel.getPrimaryNetwork() != null)
                    {
                        DiscoveryApplication.getInstance();
                        if (DiscoveryApplication.hasMultipleProviders())
                        {
                            mNetworkLogo.setVisibility(View.VISIBLE);
                            ImageLoader.loadIntoView(itemView.getContext(),
                                    contentModel.getPrimaryNetwork().getLogoColorUrl(),
                                    mNetworkLogo);
                            return;
                        }
                    }
                    mNetworkLogo.setVisibility(View.GONE);
                }
            });

            getUiHandler().post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Here the Show check decides the ratio. Most content bound in this holder is
                    // not a Show, so it gets the 16x9 ratio.
                    final float imageRatio = (mDeviceForm != DeviceForm.Tablet && contentModel instanceof Show) ? SHOW_THUMBNAIL_IMAGE_RATIO_PHONE : THUMBNAIL_IMAGE_RATIO_TABLET;
                    final int extraHeight = itemView.getResources().getDimensionPixelSize(R.dimen.row_recent_video_extra_height);

                    final int newWidth = itemView.getWidth();
                    final int newHeight = (int)(itemView.getWidth() * imageRatio) + extraHeight;

                    // Rows are resized only on non-phone devices. On phones the row keeps the size
                    // from its layout.
                    if(!isPhone())
                    {
                        ViewGroup.LayoutParams params = itemView.getLayoutParams();

                        if (params == null)
                        {
                            params = new RecyclerView.LayoutParams(newWidth, newHeight);
                        }
                        else
                        {
                            params.width = newWidth;
                            params.height = newHeight;
                        }

                        itemView.setLayoutParams(params);
                    }
                }
            });


            // Only Video content gets play/lock, info and progress controls. Any other content,
            // such as a curated list, goes to the else branch, which hides them.
            if (video != null)
            {
                mPlayLockButton.setVisibility(View.VISIBLE);
                mInfoButton.setVisibility(View.VISIBLE);
                // Stunts show only their own name. Clips show the show name above the clip name
                // plus a short duration, with the info button made invisible but still taking
                // space. Every other video shows the show name with season and episode numbers.
                if (video.getTypeEnum() == TypeEnum.STUNT)
                {
                    mVideoNameTextView.setText(video.getName());
                    mSeasonEpisodeTextView.setVisibility(View.GONE);
                } //If the type is a clip, set the show name, clip name and duration
                else if(video.getTypeEnum() == TypeEnum.CLIP)
                {
                    mVideoNameTextView.setText(video.getShowName());
                    mSeasonEpisodeTextView.setText(video.getName());
                    mSeasonEpisodeTextView.setVisibility(View.VISIBLE);
                    mInfoButton.setVisibility(View.INVISIBLE);
                    mDurationTextView.setText(DateTimeUtils.formatDurationShort(video.getDurationMilliseconds()));
                    mDurationTextView.setVisibility(View.VISIBLE);
                }
                else
                {
                    mVideoNameTextView.setText(video.getShowName());
                    mSeasonEpisodeTextView.setText(video.getSeasonEpisodeNumbers());
                    mSeasonEpisodeTextView.setVisibility(View.VISIBLE);
                }

                // With no signed-in affiliate, progress comes from MyVideosManager's local record
                // for this video id. With an affiliate, it comes from the video's resume
                // percentage.
                if (SignedInAffiliateManager.getRequests().getSignedInAffiliate(itemView.getContext()) == null)
                {
                    final boolean videoInProgress = MyVideosManager.getInstance().findItem(video.getId()) != null;
                    if(videoInProgress)
                    {
                        // The completion value is rounded to an int for the progress bar. For
                        // example, 37.6 becomes 38.
                        mVideoProgressBar.setProgress(Math.round(MyVideosManager.getInstance().getCompletion2(video.getId())));
                        mVideoProgressBar.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mVideoProgressBar.setVisibility(View.GONE);
                    }
                }
                else
                {
                    float resumePercent = video.getResumePositionPercent();

                    if(resumePercent > 0)
                    {
                        // The resume value is treated as a fraction: 0.42 becomes 42. A value of 0
                        // or below hides the bar.
                        mVideoProgressBar.setProgress(Math.round(resumePercent * 100));
                        mVideoProgressBar.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        mVideoProgressBar.setVisibility(View.GONE);
                    }
                }

                Drawable lockButtonDrawable;

                // A play link means the video can be played, so the play icon is shown, tinted
                // with the theme colour. Without one, a lock icon is shown instead.
                if (video.getPlayLinkHref() != null)
                {
                    lockButtonDrawable = itemView.getContext().getResources().getDrawable(R.drawable.button_play);
                    mPlayLockButton.setImageDrawable(ColorHelper.tintDrawable(lockButtonDrawable, ColorHelper.getThemeColor()));
                }
                else
                {
                    // With an affiliate signed in, the authz lock icon is used untinted. With no
                    // affiliate, the auth lock icon is used and tinted with the theme colour.
                    lockButtonDrawable = itemView.getContext().getResources()
                            .getDrawable(SignedInAffiliateManager.getRequests().getSignedInAffiliate(itemView.getContext()) != null
                                ? R.drawable.button_lock_no_authz
                                : R.drawable.button_lock_no_auth);
                    if (SignedInAffiliateManager.getRequests().getSignedInAffiliate(itemView.getContext()) != null)
                    {
                        mPlayLockButton.setImageDrawable(lockButtonDrawable);
                    }
                    else
                    {
                        mPlayLockButton.setImageDrawable(ColorHelper.tintDrawable(lockButtonDrawable, ColorHelper.getThemeColor()));
                    }
                }

                // Video rows limit the title to one line. Non-video rows allow two lines, which
                // also resets the limit on a recycled holder.
                mVideoNameTextView.setMaxLines(1);
            }
            else
            {
                // Non-video rows show just the content name. They hide all playback controls and
                // the progress bar so that no state carries over from a recycled video row.
                mVideoNameTextView.setText(contentModel.getName());
                mVideoNameTextView.setMaxLines(2);
                mSeasonEpisodeTextView.setVisibility(View.GONE);
                mPlayLockButton.setVisibility(View.GONE);
                mInfoButton.setVisibility(View.GONE);
                mVideoProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every callback carries an adapter position rather than a model, so the adapter alone maps
     * positions to items.
     */
    interface HomeRecentClickListener
    {
        void onItemClick(int position);
        void onPlayClick(int position);
        void onInfoClick(int position);
        void onLockClick(int position);
    }
}
