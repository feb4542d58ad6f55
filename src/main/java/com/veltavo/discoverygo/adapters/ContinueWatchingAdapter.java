package com.veltavo.discoverygo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.controls.views.CustomImageView;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.listeners.content.MyVideosListener;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.discoverygo.models.myvideos.MyVideosContentItem;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.discoverygo.util.DeviceUtils;
import com.veltavo.models.enums.TypeEnum;

/**
 * A {@link com.veltavo.discoverygo.adapters.base.LoadMoreAdapter} that shows the continue watching items of a shelf.
 */
public final class ContinueWatchingAdapter extends LoadMoreAdapter<MyVideosItem>
{
	private static final float SHOW_THUMBNAIL_IMAGE_RATIO_PHONE = 1.0f; // Use a square image ratio for shows on the phone UI
	private static final float VIDEO_THUMBNAIL_IMAGE_RATIO_PHONE = 0.5625f; // Use a 16:9 image ratio for videos on the phone UI
	private static final float THUMBNAIL_IMAGE_RATIO_TABLET = 9.0f / 16.0f; // Use a 9:16 image ratio for the tablet UI
	private final String mShelfName;
	private final Context mContext;
	private MyVideosListener mHomeContinueWatchingAdapterListener;
	private String TAG = CrashlyticsLogger.getTag(getClass());

	/**
	 * Constructs a new ContinueWatchingAdapter.
	 *
	 * @param context                 The {@link android.content.Context} of this {@link ContinueWatchingAdapter}.
	 * @param name                    The shelf name.
	 * @param homeAdapterListener The {@link com.veltavo.discoverygo.listeners.content.MyVideosListener} to delegate item actions to.
	 */
	public ContinueWatchingAdapter(final Context context, final String name, final MyVideosListener homeAdapterListener)
	{
		// The device form is read once from the context, and the parent uses it for isPhone() and
		// mDeviceForm.
		super(DeviceUtils.getDeviceForm(context));
		mShelfName = name;
		mContext = context;
		mHomeContinueWatchingAdapterListener = homeAdapterListener;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(final ViewGroup parent, final int viewType)
	{
		// Items are looked up when the click happens, so a recycled holder acts on the item it
		// currently shows.
		final ContinueWatchingClickListener continueWatchingClickListener = new ContinueWatchingClickListener()
		{
			@Override
			public void onItemClick(final int position)
			{
				final MyVideosItem item = getItem(position);
				if (item == null)
				{
					return;
				}
				String analyticsLabel;
				String pageName;

				// Videos build the page name from their own primary network code and show name.
				// Other items use the current network's code and the item name.
				if(item.getTypeEnum() == TypeEnum.VIDEO)
				{
					final String name = ((Video) item.getItem()).getShowName();
					pageName = ((Video) item.getItem()).getPrimaryNetworkCode() + mContext.getString(R.string.analytics_pageview_show_page) +  name;
					// The label has four pipe-separated fields: screen type, lowercased shelf
					// name, position, then "show,video" for videos or the item name otherwise.
					analyticsLabel = String.format("%s|%s|%s|%s", mContext.getString(R.string.analytics_screentype_network_feature), mShelfName.toLowerCase(), position, name + "," + item.getItem().getName());
				}
				else
				{
					pageName = (NetworkManager.getRequests().getCurrentNetwork() != null ? NetworkManager.getRequests().getCurrentNetwork().getCode() : "") + mContext.getString(R.string.analytics_pageview_curated_list) + item.getItem().getName();
					analyticsLabel = String.format("%s|%s|%s|%s", mContext.getString(R.string.analytics_screentype_network_feature), mShelfName.toLowerCase(), position, item.getItem().getName());
				}

				// The analytics event is sent before the listener is told about the item.
				if (item != null)
				{
					// Handle Analytics.
					MediaAnalytics.sendAnalyticsEvent(MediaAnalytics.AnalyticsEvent.createNavigationEvent(mContext, analyticsLabel, pageName));
					mHomeContinueWatchingAdapterListener.onMyVideosItem(item);
				}
			}

			@Override
			public void onWatchlistAddClick(final int position)
			{
				final MyVideosItem item = getItem(position);
				// The video is read from a plain Video or a MyVideosContentItem holding one. The
				// listener is called only when a video is found.
				final Video video = getVideo(item);
				if (video != null)
				{
					mHomeContinueWatchingAdapterListener.onRefresh();
				}
			}

			@Override
			public void onWatchlistRemoveClick(final int position)
			{
				final MyVideosItem item = getItem(position);
				final Video video = getVideo(item);
				if (video != null)
				{
					mHomeContinueWatchingAdapterListener.onLoadMore();
				}
			}

			@Override
			public void onVideoClick(final int position)
			{
				final MyVideosItem item = getItem(position);
				final Video video = getVideo(item);
				if (video != null)
				{
					mHomeContinueWatchingAdapterListener.onVideoAction(video);
				}
			}
		};

		final RecyclerView.ViewHolder viewHolder;
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recent_video, parent, false);
		viewHolder = new ContinueWatchingViewHolder(view, continueWatchingClickListener);
		return viewHolder;
	}

	@Override
	public void bindItemViewHolder(final RecyclerView.ViewHolder holder, final int position)
	{
		// Populate view holder with the content of the item at this position.
		final MyVideosItem item = getItem(position);
		// Null items or other holder types only log a warning, so the holder keeps whatever it
		// showed before.
		if (item != null && holder instanceof ContinueWatchingViewHolder)
		{
			((ContinueWatchingViewHolder) holder).setupUi(item.getItem());
		}
		else
		{
			CrashlyticsLogger.logWarning("Could not determine view holder");
		}
	}

	@Override
	public int getItemViewType(final int position)
	{
		final int viewType = super.getItemViewType(position);
		// Base view type 100 is remapped to ContentTypeEnum.VIDEO - 1, and every other type passes
		// through unchanged.
		return (viewType == VIEWTYPE_ITEM) ? ContentTypeEnum.VIDEO - 1 : viewType;
	}

	private static Video getVideo(final MyVideosItem item)
	{
		final Object content = item != null ? item.getItem() : null;
		if (content instanceof MyVideosContentItem)
		{
			final Object inner = ((MyVideosContentItem) content).getItem();
			return inner instanceof Video ? (Video) inner : null;
		}
		return content instanceof Video ? (Video) content : null;
	}

	/**
	 * The listener for click events that happen from a {@link ContinueWatchingViewHolder}.
	 */
	interface ContinueWatchingClickListener
	{
		/**
		 * Handles the onClick events for a {@link Video} or {@link Show} thumbnail.
		 *
		 * @param position The position within the {@link RecyclerView} that was clicked.
		 */
		void onItemClick(int position);

		/**
		 * Handles the watchlist add event for a {@link Video} or {@link Show}.
		 *
		 * @param position The position within the {@link RecyclerView} that was clicked.
		 */
		void onWatchlistAddClick(int position);

		/**
		 * Handles the watchlist remove event for a {@link Video} or {@link Show}.
		 *
		 * @param position The position within the {@link RecyclerView} that was clicked.
		 */
		void onWatchlistRemoveClick(int position);

		/**
		 * Handles the info event for a {@link Video} or {@link Show}.
		 *
		 * @param position The position within the {@link RecyclerView} that was clicked.
		 */
		void onVideoClick(int position);
	}

	/**
	 * A {@link WatchlistViewHolder} implementation that contains a single thumbnail for a {@link Video} or {@link Show}.
	 * Does additional work with ImageViews, such as loading a bitmap and adjusting the height of the view based on its width.
	 */
	final class ContinueWatchingViewHolder extends WatchlistViewHolder implements View.OnClickListener
	{
		private ImageView mNetworkLogo;
		private CustomImageView mVideoThumbnail;
		private TextView mVideoNameTextView;
		private TextView mSeasonEpisodeTextView;
		private TextView mDurationTextView;
		private ContinueWatchingClickListener mHomeContinueWatchingViewHolderClickListener;
		private ImageButton mPlayLockButton;
		private FrameLayout mThumbnail;

		/**
		 * Constructs a new {@link ContinueWatchingViewHolder}.
		 *
		 * @param view                              The {@link View} to pull views from.
		 * @param homeContinueWatchingViewHolderClickListener The {@link ContinueWatchingClickListener} to delegate actions to.
		 */
		public ContinueWatchingViewHolder(final View view, final ContinueWatchingClickListener homeContinueWatchingViewHolderClickListener)
		{
			super(view);

			mHomeContinueWatchingViewHolderClickListener = homeContinueWatchingViewHolderClickListener;
			// The row and the play/lock button (set below) share this onClick, so both open the
			// item through onItemClick.
			view.setOnClickListener(this);

			// Find views.
			mVideoThumbnail = view.findViewById(R.id.img_video_thumbnail);
			mNetworkLogo = view.findViewById(R.id.img_network_logo);
			mVideoNameTextView = view.findViewById(R.id.txt_video_name);
			mSeasonEpisodeTextView = view.findViewById(R.id.txt_season_episode_numbers);
			mDurationTextView = view.findViewById(R.id.txt_duration_label);
			mThumbnail = view.findViewById(R.id.layout_thumbnail);
			mPlayLockButton = view.findViewById(R.id.btn_play_lock);
			mPlayLockButton.setOnClickListener(this);
		}

		/**
		 * Handles the onAdd {@link android.view.View.OnClickListener} for a {@link Video} or {@link Show}.
		 *
		 * @param position The position within the {@link RecyclerView} that was clicked.
		 */
		@Override
		public void onWatchlistAdd(final int position)
		{
			mHomeContinueWatchingViewHolderClickListener.onWatchlistAddClick(position);
		}

		/**
		 * Handles the onRemove {@link android.view.View.OnClickListener} for a {@link Video} or {@link Show}.
		 *
		 * @param position The position within the {@link RecyclerView} that was clicked.
		 */
		@Override
		public void onWatchlistRemove(final int position)
		{
			mHomeContinueWatchingViewHolderClickListener.onWatchlistRemoveClick(position);
		}

		/**
		 * Handles the onInfoClick {@link android.view.View.OnClickListener} for a {@link Video} or {@link Show}.
		 *
		 * @param position The position within the {@link RecyclerView} that was clicked.
		 */
		@Override
		public void onInfoClick(final int position)
		{
			mHomeContinueWatchingViewHolderClickListener.onVideoClick(position);
		}

		/**
		 * Handles clicks on the root {@link View} and the play / lock button of this {@link ContinueWatchingViewHolder}.
		 *
		 * @param view The {@link View} that was clicked.
		 */
		@Override
		public void onClick(final View view)
		{
			// getAdapterPosition() returns -1 while the holder is being removed or changed.
			mHomeContinueWatchingViewHolderClickListener.onItemClick(getAdapterPosition());
		}

		/**
		 * Populates the view with the information associated with the parameter,
		 * which should be a {@link Video} or {@link Show} object.
		 *
		 * @param content The content object to obtain information from.
		 */
		public void setupUi(final IContentModel content)
		{
			CrashlyticsLogger.logDebug2("setupUi");
			// The overlay is reset on every bind so a recycled holder starts with it hidden.
			super.hideOverlay();
			// Content is either a Video or a MyVideosContentItem wrapping one. Anything else
			// yields null, and the fallback branch at the end hides the video-only views.
			final Video video = content instanceof Video ?
					(Video) content :
					content instanceof MyVideosContentItem && ((MyVideosContentItem) content) != null
							&& ((MyVideosContentItem) content).getItem() != null
							&& ((MyVideosContentItem) content).getItem() instanceof Video ?
							(Video) ((MyVideosContentItem) content).getItem() : null;

			// Posted so the thumbnail has been measured before an image size is chosen.
			getUiHandler().post(new Runnable()
			{
				@Override
				public void run()
				{
					// Before layout the thumbnail width is 0, so the container's minimum width is
					// used to pick an image size.
					final int thumbnailWidth = mVideoThumbnail.getWidth() == 0 ? mThumbnail.getMinimumWidth() : mVideoThumbnail.getWidth();
					CrashlyticsLogger.logInfo2("mVideoThumbnail width is : " + thumbnailWidth);
					final String url = content.getImageHref(RelEnum.IMAGE_16x9, thumbnailWidth);
					ImageLoader.loadInto(itemView.getContext(), url, mVideoThumbnail, R.drawable.loading_16_x_9);

					// Set network logo only when the app doesn't specify a network and the provider contains multiple networks
					if (NetworkManager.getRequests().getCurrentNetwork() == null && content.getPrimaryNetwork() != null)
					{
						DiscoveryApplication.getInstance();
						if (DiscoveryApplication.hasMultipleProviders())
						{
							mNetworkLogo.setVisibility(View.VISIBLE);
							ImageLoader.loadIntoView(itemView.getContext(), content.getPrimaryNetwork().getLogoColorUrl(), mNetworkLogo);
							// Returning keeps the logo visible. Every other path hides it, so a
							// recycled holder never keeps a stale logo.
							return;
						}
					}
					mNetworkLogo.setVisibility(View.GONE);
				}
			});

			// Adjust the height of the entire view.
			getUiHandler().post(new Runnable()
			{
				@Override
				public void run()
				{
					// Only Show content outside tablets gets the square ratio; everything else
					// uses 16:9. For example, an 800px row gives 800 * 0.5625 = 450 plus extra
					// height.
					final float imageRatio = (mDeviceForm != DeviceForm.Tablet && content instanceof Show) ? SHOW_THUMBNAIL_IMAGE_RATIO_PHONE : VIDEO_THUMBNAIL_IMAGE_RATIO_PHONE;
					final int extraHeight = itemView.getResources().getDimensionPixelSize(R.dimen.row_recent_video_extra_height);
					final int layoutWidth = itemView.getWidth();
					final int layoutHeight = (int) ((float) itemView.getWidth() * imageRatio) + extraHeight;

					// Phones keep the layout's own row height, and only other device forms are
					// resized.
					if (!isPhone())
					{
						ViewGroup.LayoutParams params = itemView.getLayoutParams();
						if (params == null)
						{
							params = new RecyclerView.LayoutParams(layoutWidth, layoutHeight);
						}
						else
						{
							params.width = layoutWidth;
							params.height = layoutHeight;
						}
						itemView.setLayoutParams(params);
					}
				}
			});

			mDurationTextView.setVisibility(View.GONE);
			if (video != null)
			{
				mPlayLockButton.setVisibility(View.VISIBLE);
				mInfoButton.setVisibility(View.VISIBLE);
				if (video.getTypeEnum() == TypeEnum.STUNT)
				{
					mVideoNameTextView.setText(video.getName());
					// Hide season episode text view.
					mSeasonEpisodeTextView.setVisibility(View.GONE);
				}
				else if (video.getTypeEnum() == TypeEnum.CLIP)
				{
					mVideoNameTextView.setText(video.getShowName());
					mSeasonEpisodeTextView.setText(video.getName());
					mSeasonEpisodeTextView.setVisibility(View.VISIBLE);
					//Clear short description  icon
					mInfoButton.setVisibility(View.INVISIBLE);
					mDurationTextView.setText(DateTimeUtils.formatDurationShort(video.getDurationMilliseconds()));
					mDurationTextView.setVisibility(View.VISIBLE);
				}
				else
				{
					mVideoNameTextView.setText(video.getShowName());
					mSeasonEpisodeTextView.setText(video.getSeasonEpisodeNumbers());
					// Show season episode text view.
					mSeasonEpisodeTextView.setVisibility(View.VISIBLE);
				}

				// Handle progress display.
				if (video.getResumePositionPercent() > 0)
				{
					// The value is multiplied by 100 and rounded, so 0.375 becomes 38 on the bar.
					mVideoProgressBar.setProgress(Math.round(video.getResumePositionPercent() * 100));
					mVideoProgressBar.setVisibility(View.VISIBLE);
				}
				else
				{
					mVideoProgressBar.setVisibility(View.GONE);
				}

				final Drawable drawable;

				// Set the play drawable or lock drawable
				if (video.getPlayLinkHref() != null)
				{
					drawable = itemView.getContext().getResources().getDrawable(R.drawable.button_play);
					mPlayLockButton.setImageDrawable(ColorHelper.tintDrawable(drawable, ColorHelper.getThemeColor()));
				}
				else
				{
					drawable = itemView.getContext().getResources().getDrawable(SignedInAffiliateManager.getRequests().getSignedInAffiliate(itemView.getContext()) != null ?
							R.drawable.button_lock_no_authz :
							R.drawable.button_lock_no_auth);
					if (SignedInAffiliateManager.getRequests().getSignedInAffiliate(itemView.getContext()) != null)
					{
						// Don't tint the partly white padlock for failed authorization
						mPlayLockButton.setImageDrawable(drawable);
					}
					else
					{
						mPlayLockButton.setImageDrawable(ColorHelper.tintDrawable(drawable, ColorHelper.getThemeColor()));
					}
				}

				// Titles take one line when a video is shown and two lines when the other views
				// are hidden.
				mVideoNameTextView.setMaxLines(1);
			}
			else
			{
				// Hide the season and episode text view and lock / play button, as we don't have that information for the episode.
				mVideoNameTextView.setMaxLines(2);
				mSeasonEpisodeTextView.setVisibility(View.GONE);
				mPlayLockButton.setVisibility(View.GONE);
				mInfoButton.setVisibility(View.GONE);
				mVideoProgressBar.setVisibility(View.GONE);
			}
		}
	}
}
