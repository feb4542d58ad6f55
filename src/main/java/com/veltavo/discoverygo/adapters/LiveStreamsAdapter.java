package com.veltavo.discoverygo.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.base.LoadMoreAdapter;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.listeners.content.LiveStreamsFragmentListener;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.util.BitmapUtils;

/**
 * RecyclerView adapter listing live streams, either as horizontal tiles or as vertical rows.
 */
public final class LiveStreamsAdapter extends LoadMoreAdapter<LiveStream> {

    /**
     * Ratio of height to width for horizontal live streams tiles.
     */
    private static final float TILE_RATIO_HORIZONTAL = 9.0f / 16.0f;

    /**
     * Ratio of height to width for vertical live streams tiles.
     */
    private static final float TILE_RATIO_VERTICAL = 1.0f;

    /**
     * Enum for the available orientations for streams in the {@link RecyclerView}.
     */
    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    ;

    /**
     * View holder for a single live stream element.
     */
    class StreamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView mLiveStreamThumbnail;
        private TextView mLiveStreamNameTextView;
        private ImageView mLockImage;
        private StreamClickListener mLiveStreamsViewHolderClickListener;

        public StreamViewHolder(View itemView, StreamClickListener listener) {
            super(itemView);

            // findViewById returns null when the inflated layout has no view with that id, so bind
            // checks the thumbnail, name and lock views before using them.
            this.mLiveStreamThumbnail = (ImageView) this.itemView.findViewById(R.id.img_livestream_thumbnail);
            this.mLiveStreamNameTextView = (TextView) this.itemView.findViewById(R.id.txt_livestream_name);
            this.mLockImage = (ImageView) itemView.findViewById(R.id.img_lock);
            this.mLiveStreamsViewHolderClickListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is passed on as is. While the holder is being removed it can be
            // RecyclerView.NO_POSITION (-1).
            this.mLiveStreamsViewHolderClickListener.onItemClick(getAdapterPosition());
        }

        /**
         * Method to update the item stream view with the given stream.
         *
         * @param stream to bind.
         */
        public void bind(final LiveStream stream) {
            // Network whose logo and name are shown for the stream.
            final Network liveStreamNetwork = stream.getPrimaryNetwork();

            // Sizes are read inside the posted task, after bind has returned, and not during bind
            // itself. A view that has not been laid out yet reports 0 for its width and height.
            if (this.mLiveStreamThumbnail != null) {
                // Remember which stream the thumbnail is bound to, so a late logo is not applied.
                this.mLiveStreamThumbnail.setTag(stream);

                //All UI updates to be done at in Ui thread
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Calculate proper ratio and resize parent view and its child.
                        float ratio = LiveStreamsAdapter.this.mLiveStreamsAdapterOrientation == Orientation.HORIZONTAL ? TILE_RATIO_HORIZONTAL : TILE_RATIO_VERTICAL;
                        // Horizontal tiles keep the item height and derive the width: at ratio
                        // 9/16, a 180 px tall item gets width 180 / 0.5625 = 320. Vertical rows
                        // fill the item width and use ratio 1, so the height equals the thumbnail
                        // width, e.g. 200 for 200.
                        int height = (int) (LiveStreamsAdapter.this.mLiveStreamsAdapterOrientation == Orientation.VERTICAL ?
                                ratio * StreamViewHolder.this.mLiveStreamThumbnail.getWidth() :
                                StreamViewHolder.this.itemView.getHeight()
                        );
                        int width = (int) (LiveStreamsAdapter.this.mLiveStreamsAdapterOrientation == Orientation.VERTICAL ?
                                StreamViewHolder.this.itemView.getWidth() :
                                height / ratio
                        );

                        // Update all dimensions.
                        ViewGroup.LayoutParams params = StreamViewHolder.this.itemView.getLayoutParams();

                        // RecyclerView.LayoutParams is created here so the item carries the params
                        // type a RecyclerView child needs.
                        if (params == null) {
                            // For the first load of RecyclerViews the params will be null.
                            params = new RecyclerView.LayoutParams(width, height);
                        } else {
                            // For subsequent loads of a RecyclerView the params are already set.
                            params.width = width;
                            params.height = height;
                        }

                        // Set the updated params
                        StreamViewHolder.this.itemView.setLayoutParams(params);

                        // With no primary network, no logo is requested and the recycled thumbnail
                        // keeps whatever image it already had.
                        if (liveStreamNetwork != null) {
                            // Load the new image
                            ImageLoader.loadBitmap(StreamViewHolder.this.itemView.getContext(), liveStreamNetwork.getLogoColorUrl(), new ImageLoader.ImageLoadCallback() {
                                @Override
                                public void onBitmapLoaded(Bitmap imageBitmap) {
                                    if (StreamViewHolder.this.mLiveStreamThumbnail.getTag() != stream) {
                                        return;
                                    }
                                    // The logo is scaled to the thumbnail's current height and
                                    // keeps its own aspect ratio. A 300x100 bitmap in a 60 px tall
                                    // thumbnail becomes 180x60.
                                    int height = StreamViewHolder.this.mLiveStreamThumbnail.getHeight();

                                    if (imageBitmap != null) {
                                        // If a Bitmap was successfully returned resize it to fit the ImageView and assign the result to the ImageView.
                                        int width = Math.round((float) height * imageBitmap.getWidth() / imageBitmap.getHeight());
                                        imageBitmap = BitmapUtils.scaleBitmap(StreamViewHolder.this.itemView.getContext(), imageBitmap, width, height);
                                    }

                                    // A null bitmap is passed through unchanged, which leaves the
                                    // thumbnail without an image.
                                    StreamViewHolder.this.mLiveStreamThumbnail.setImageBitmap(imageBitmap);
                                }
                            });
                        }
                    }

                });
            }

            if (this.mLiveStreamNameTextView != null) {
                this.mLiveStreamNameTextView.setText(liveStreamNetwork != null ? liveStreamNetwork.getName() : null);
            }

            if (this.mLockImage != null) {
                // The lock only shows for streams that are not playable. Its icon depends on
                // whether a signed-in affiliate exists: button_lock_no_authz with one,
                // button_lock_no_auth without.
                this.mLockImage.setVisibility(stream.isPlayable() ? View.GONE : View.VISIBLE);
                if (!stream.isPlayable()) {
                    Drawable lockIcon;
                    if (SignedInAffiliateManager.getRequests().getSignedInAffiliate(this.itemView.getContext()) != null) {
                        lockIcon = this.itemView.getContext().getResources().getDrawable(R.drawable.button_lock_no_authz);
                    } else {
                        lockIcon = this.itemView.getContext().getResources().getDrawable(R.drawable.button_lock_no_auth);
                    }
                    this.mLockImage.setImageDrawable(lockIcon);
                }
            }
        }
    }

    /**
     * Simple callback interface for when an element in the {@link RecyclerView}
     * has been clicked.
     */
    interface StreamClickListener {
        void onItemClick(int position);
    }

    /**
     * Only created for the horizontal orientation. It adds the now-playing background, label and
     * live icon on top of the base binding.
     */
    final class NowPlayingViewHolder extends StreamViewHolder {
        private TextView mNowWatchingTextView;
        private ImageView mWatchLiveIcon;

        public NowPlayingViewHolder(View itemView, StreamClickListener listener) {
            super(itemView, listener);

            this.mNowWatchingTextView = (TextView) itemView.findViewById(R.id.txt_now_watching);
            this.mWatchLiveIcon = (ImageView) itemView.findViewById(R.id.img_watch_live);
        }

        @Override
        public void bind(LiveStream stream) {
            // The base bind runs first, so the background set below replaces any background from
            // the layout.
            super.bind(stream);
            Drawable background;
            if (LiveStreamsAdapter.this.isNowPlaying(stream)) {
                background = this.itemView.getContext().getResources().getDrawable(R.color.col_live_streams_background_now_playing);
            } else {
                background = this.itemView.getContext().getResources().getDrawable(R.color.col_live_streams_background);
            }
            this.itemView.setBackground(background);
            // The label and the watch-live icon are shown together, and only for the stream that
            // isNowPlaying matches.
            this.mNowWatchingTextView.setVisibility(LiveStreamsAdapter.this.isNowPlaying(stream) ? View.VISIBLE : View.GONE);
            this.mWatchLiveIcon.setVisibility(!LiveStreamsAdapter.this.isNowPlaying(stream) ? View.GONE : View.VISIBLE);
        }

    }

    ;

    /**
     * Callback listener object for interactions within the list.
     */
    private LiveStreamsFragmentListener mLiveStreamsAdapterListener;

    /**
     * Orientation variable, used to determine between vertical and horizontal tile sizes.
     */
    private Orientation mLiveStreamsAdapterOrientation;

    /**
     * Stream that is currently playing.
     */
    public LiveStream mNowPlayingLiveStream = null;

    /**
     * Creates an adapter that lays out streams in the given orientation.
     *
     * @param orientation The orientation of the stream tiles.
     * @param listener    The adapter's listener.
     */
    public LiveStreamsAdapter(Orientation orientation, LiveStreamsFragmentListener listener) {
        this.mLiveStreamsAdapterListener = listener;
        this.mLiveStreamsAdapterOrientation = orientation;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(final ViewGroup parent, int viewType) {

        StreamClickListener clickListener = new StreamClickListener() {
            @Override
            public void onItemClick(int position) {
                // A null item is not dispatched to the listener.
                LiveStream stream = getItem(position);
                // Notify the listener of the selected stream.
                if (stream != null) {
                    LiveStreamsAdapter.this.mLiveStreamsAdapterListener.onLiveStreamSelected(stream);
                }
            }
        };

        RecyclerView.ViewHolder viewHolder;
        // Check which orientation to use.
        if (this.mLiveStreamsAdapterOrientation == Orientation.HORIZONTAL) {
            // Horizontal orientation.
            // Inflate a tile layout and attach the click listener.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.col_live_stream, parent, false);
            // Horizontal tiles get the now-playing highlighting. Vertical rows use the plain
            // holder.
            viewHolder = new NowPlayingViewHolder(view, clickListener);
        } else {
            //Vertical orientation
            // Inflate a row layout and attach the click listener.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_live_stream, parent, false);
            viewHolder = new StreamViewHolder(view, clickListener);
        }

        // Return the new element.
        return viewHolder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        LiveStream stream = getItem(position);
        if (stream != null) {
            // This cast holds because createItemViewHolder only creates StreamViewHolder or its
            // subclass.
            StreamViewHolder viewHolder = (StreamViewHolder)holder;
            viewHolder.bind(stream);
        }
    }

    /**
     * Whether the given stream is playable and is the one currently playing.
     */
    public boolean isNowPlaying(LiveStream stream) {
        // Streams are matched by id, not by reference. An unplayable stream never counts as now
        // playing, even if its id matches. A null stream, or no current stream, gives false.
        return stream != null && stream.isPlayable() && this.mNowPlayingLiveStream != null && stream.getId().equals(mNowPlayingLiveStream.getId());
    }
}
