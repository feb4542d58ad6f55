/*
 * Feeds the show page's list. Each item position binds one Video row through VideoRowViewHolder,
 * and a footer lists the more-shows data once it is set. Every tap is forwarded to the
 * ShowFragment given at construction, which receives the video or show involved: a row, its play
 * or lock button, its watchlist controls, a more-shows entry or the footer title. Thumbnail loads
 * are posted to the UI handler so view widths are read after layout. onWatchlistUpdated fills in a
 * row's watchlist state from MyVideosManager and the signed-in affiliate. The footer has content
 * only after the fragment sets mMoreshows.
 */
package com.veltavo.discoverygo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.base.LoadMoreAdapter;
import com.veltavo.discoverygo.adapters.base.WatchlistViewHolder;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.fragments.show.ShowFragment;
import com.veltavo.discoverygo.models.api.Moreshows;
import com.veltavo.discoverygo.models.api.MoreshowsItem;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.DateTimeUtils;

/**
 * The show page's episode list: one row per episode, and after the last page a footer with the
 * page's more shows.
 */
public final class ShowEpisodesAdapter extends LoadMoreAdapter<Video> {

    /**
     * Used for image loading inside posted tasks, which run after binding has returned.
     */
    private final Context mContext;
    /**
     * Receives every click this adapter handles; the adapter itself only looks up the video or
     * show and passes it on.
     */
    private final ShowFragment mShowFragment;

    /**
     * Set by ShowFragment from the show page; the footer lists its shows.
     */
    public Moreshows mMoreshows;

    public ShowEpisodesAdapter(Context context, DeviceForm deviceForm, ShowFragment showFragment) {
        super(deviceForm);
        mContext = context;
        mShowFragment = showFragment;
    }

    @Override
    public boolean hasFooter() {
        // True only when more-shows data is set and its item list is non-null and non-empty; a
        // null mMoreshows, null items or an empty list all mean no footer.
        return mMoreshows != null && mMoreshows.getItems() != null && !mMoreshows.getItems().isEmpty();
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_episode, parent, false);
        return new VideoRowViewHolder(this, view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped when there is no video at this position.
        Video video = getItem(position);
        if (video != null) {
            ((VideoRowViewHolder) holder).bind(video);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_episodes_moreshows_footer, parent, false);
        return new FooterHolder(view);
    }

    @Override
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
        // The superclass binding runs first, and then the more-shows container is rebuilt from
        // scratch.
        super.bindFooterViewHolder(holder);
        LinearLayout container = (LinearLayout) holder.itemView.findViewById(R.id.layout_moreshows);
        // Cleared before the early return, so a rebound footer never keeps shows from an earlier
        // bind and a footer whose data was removed ends up empty.
        container.removeAllViews();
        if (!hasFooter()) {
            return;
        }
        // The title opens the more-shows screen with the whole list.
        TextView title = (TextView) holder.itemView.findViewById(R.id.txt_more_shows_title);
        title.setTextColor(ColorHelper.getThemeColor());
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mShowFragment.onShowInfoRequested();
            }
        });
        LayoutInflater inflater = LayoutInflater.from(holder.itemView.getContext());
        for (MoreshowsItem item : mMoreshows.getItems()) {
            // Each more-shows item is cast to Show, so an item holding anything else throws
            // ClassCastException.
            final Show show = (Show) item.getItem();
            View showView = inflater.inflate(R.layout.row_more_shows, container, false);
            ((TextView) showView.findViewById(R.id.txt_show_name)).setText(show.getName());
            final ImageView thumbnail = (ImageView) showView.findViewById(R.id.img_show_thumbnail);
            // Posted so the thumbnail width is read after layout.
            getUiHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The image href is requested for the thumbnail's measured width with the 1x1
                    // rel, and the square loading drawable shows until the image arrives.
                    ImageLoader.loadInto(mContext, show.getImageHref(RelEnum.IMAGE_1x1, thumbnail.getWidth()), thumbnail, R.drawable.loading_1_x_1);
                }
            });
            // Each listener captures its own final show, so a tap passes the fragment the show of
            // the entry that was tapped.
            showView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShowFragment.onMoreShowClicked(show);
                }
            });
            container.addView(showView);
        }
    }

    /**
     * One episode row: thumbnail, names, duration, play or lock icon, watch-later checkbox and
     * progress.
     */
    final class VideoRowViewHolder extends WatchlistViewHolder implements View.OnClickListener {
        /**
         * The same object as the enclosing instance; as an inner class the holder also reaches
         * getItem, mContext and mShowFragment directly.
         */
        final ShowEpisodesAdapter adapter;
        final ImageView mVideoThumbnail;
        private final TextView mVideoNameTextView;
        private final TextView mSeasonEpisodeTextView;
        private final TextView mDescriptionTextView;
        private final TextView mDurationTextView;
        private final ImageButton mPlayLockButton;

        VideoRowViewHolder(ShowEpisodesAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            mVideoThumbnail = (ImageView) itemView.findViewById(R.id.img_video_thumbnail);
            mVideoNameTextView = (TextView) itemView.findViewById(R.id.txt_video_name);
            mSeasonEpisodeTextView = (TextView) itemView.findViewById(R.id.txt_season_episode_numbers);
            mDescriptionTextView = (TextView) itemView.findViewById(R.id.txt_video_description);
            mDurationTextView = (TextView) itemView.findViewById(R.id.txt_duration_label);
            mPlayLockButton = (ImageButton) itemView.findViewById(R.id.btn_play_lock);
            // The row and the play or lock button share one click handler, so both open the same
            // video.
            itemView.setOnClickListener(this);
            mPlayLockButton.setOnClickListener(this);
        }

        void bind(Video video) {
            hideOverlay();
            mVideoNameTextView.setText(video.getName());
            mSeasonEpisodeTextView.setText(video.getSeasonEpisodeNumbers());
            // A missing description sets null text, which clears what a recycled row showed for an
            // earlier episode.
            mDescriptionTextView.setText(video.getDescription() != null ? video.getDescription().getStandard() : null);
            mDurationTextView.setText(DateTimeUtils.formatDurationShort(video.getDurationMilliseconds()));

            // Playable episodes get the tinted play icon, the others a lock.
            Drawable buttonDrawable;
            if (video.getPlayLinkHref() != null) {
                buttonDrawable = itemView.getResources().getDrawable(R.drawable.button_play);
                mPlayLockButton.setImageDrawable(ColorHelper.tintDrawable(buttonDrawable, ColorHelper.getThemeColor()));
            } else {
                // With a signed-in affiliate the lock is button_lock_no_authz, with none it is
                // button_lock_no_auth; unlike the play icon, the lock is not tinted.
                buttonDrawable = itemView.getResources().getDrawable(SignedInAffiliateManager.getRequests().getSignedInAffiliate(itemView.getContext()) != null ? R.drawable.button_lock_no_authz : R.drawable.button_lock_no_auth);
                mPlayLockButton.setImageDrawable(buttonDrawable);
            }

            // The thumbnail width is read after layout; the watchlist state follows the load.
            adapter.getUiHandler().post(new ThumbnailLoadRunnable(this, video, adapter.mContext));
        }

        /**
         * Shows whether the video is in watch later and how much of it was watched.
         */
        void onWatchlistUpdated(Context context, Video video) {
            // Each control is updated only when the base holder has it; checked means the
            // watchlist holds an item with this video's id.
            if (mAddRemoveButton != null) {
                mAddRemoveButton.setChecked(MyVideosManager.getInstance().getWatchlistItem(video.getId()) != null);
            }
            if (mVideoProgressBar != null) {
                // Signed out, progress comes from the locally tracked videos; signed in, from the
                // video's resume position.
                long completion = SignedInAffiliateManager.getRequests().getSignedInAffiliate(context) == null
                        ? (MyVideosManager.getInstance().findItem(video.getId()) != null ? MyVideosManager.getInstance().getCompletion2(video.getId()) : 0)
                        : Math.round(video.getResumePositionPercent() * 100);
                // completion is a percentage. Signed in, a resume fraction of 0.375 gives
                // Math.round(37.5) = 38. Signed out, a video MyVideosManager does not track gives
                // 0, and a tracked one gives getCompletion2's value.
                mVideoProgressBar.setProgress((int) completion);
                // Zero progress hides the bar with GONE, so a row for an unwatched episode
                // reserves no space for it.
                mVideoProgressBar.setVisibility(completion > 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // The position is read at click time rather than captured at bind, so it reflects
            // insertions and removals since then; a position without a video does nothing.
            Video video = getItem(getAdapterPosition());
            if (video != null) {
                mShowFragment.onVideoClick(video);
            }
        }

        @Override
        protected void onWatchlistAdd(int adapterPosition) {
            // The base holder supplies the adapter position; as with clicks, a position without a
            // video is ignored, otherwise the video goes to the fragment's add handler.
            Video video = getItem(adapterPosition);
            if (video != null) {
                mShowFragment.onVideoWatchlistAdd(video);
            }
        }

        @Override
        protected void onWatchlistRemove(int adapterPosition) {
            // Mirrors onWatchlistAdd, sending the fragment's remove handler the video at the given
            // position.
            Video video = getItem(adapterPosition);
            if (video != null) {
                mShowFragment.onVideoWatchlistRemove(video);
            }
        }

        @Override
        protected void onInfoClick(int adapterPosition) {
            // The info tap looks the video up again by position and passes it to the fragment's
            // info handler.
            Video video = getItem(adapterPosition);
            if (video != null) {
                mShowFragment.onVideoInfoClick(video);
            }
        }
    }
}
