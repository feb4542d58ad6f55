/*
 * Shows a collection of square thumbnails, one layout per row, and reports row taps to a
 * HomeWatchMoreAdapterListener. Binding posts two tasks to the UI handler: one loads a 1x1 image
 * sized to the thumbnail's width, and one resizes the row so that its height equals its width.
 * getItemViewType gives Network, Manual and Curatedlist content different type numbers, but
 * createItemViewHolder ignores the type and inflates the same row for every one. Clicks travel
 * from the holder as an adapter position, and the adapter's listener looks up the item before
 * forwarding it.
 */
package com.veltavo.discoverygo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.base.LoadMoreAdapter;
import com.veltavo.discoverygo.adapters.types.ContentTypeEnum;
import com.veltavo.discoverygo.controls.views.CustomImageView;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.listeners.content.HomeWatchMoreAdapterListener;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.models.api.Manual;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public final class WatchMoreAdapter extends LoadMoreAdapter<CollectionItem>
{
    final String TAG = CrashlyticsLogger.getTag(getClass());
    /**
     * A ratio of 1.0 keeps each row square: a width of 240 px gives a height of 240 px.
     */
    private static final float THUMBNAIL_IMAGE_RATIO = 1.0f;


    /**
     * Receives the CollectionItem for each row tap that resolves to a non-null item.
     */
    private HomeWatchMoreAdapterListener mHomeWatchMoreAdapterListener;

    public WatchMoreAdapter(DeviceForm deviceForm, HomeWatchMoreAdapterListener homeWatchMoreAdapterListener)
    {
        super(deviceForm);
        mHomeWatchMoreAdapterListener = homeWatchMoreAdapterListener;
    }

    /**
     * Attempts to create a view holder of the correct type.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        final RecyclerView.ViewHolder vh;

        // A tap on a position with no item is dropped.
        final WatchMoreClickListener listener = new WatchMoreClickListener()
        {
            @Override
            public void onItemClick(int position)
            {

                final CollectionItem item = getItem(position);

                if (item != null)
                {
                    mHomeWatchMoreAdapterListener.onItemClick(item);
                }
            }

        };

        // The viewType argument is not read, so every view type returned by getItemViewType gets
        // this same layout and holder.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_watch_more, parent, false);
        vh = new WatchMoreViewHolder(view, listener);

        return vh;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final CollectionItem item = getItem(position);

        if (item == null)
        {
            return;
        }

        // Every holder this adapter creates is a WatchMoreViewHolder. The content may be a Manual,
        // a Network or a Curatedlist; each has its own thumbnail image.
        final WatchMoreViewHolder viewHolder = (WatchMoreViewHolder) holder;
        // Content may be null. The image task checks for this and returns early, but the resize
        // task still runs.
        final IContentModel content = item.getItem();

        getUiHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                if (content == null)
                {
                    return;
                }

                // The width is read after posting, so a thumbnail that has not been laid out gives
                // 0. The value is logged for debugging.
                final int imageWidth = viewHolder.mNetworkThumbnail.getWidth();
                CrashlyticsLogger.logDebug2("*** Watch More thumbnail width: " + String.valueOf(imageWidth));

                final String imgUrl = content.getImageHref(RelEnum.IMAGE_1x1, imageWidth);

                ImageLoader.loadInto(viewHolder.itemView.getContext(),
                        imgUrl,
                        viewHolder.mNetworkThumbnail,
                        R.drawable.loading_1_x_1);
            }
        });

        // Example: a row 300 px wide gets a height of (int)(300 * 1.0) = 300. If the row has no
        // layout params, new RecyclerView params are made with that size.
        getUiHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                final float imageRatio = THUMBNAIL_IMAGE_RATIO;
                final int newWidth = viewHolder.itemView.getWidth();
                final int newHeight = (int)(viewHolder.itemView.getWidth() * imageRatio);

                ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();

                if(params == null)
                {
                    params = new RecyclerView.LayoutParams(newWidth, newHeight);
                }
                else
                {
                    params.width = newWidth;
                    params.height = newHeight;
                }

                viewHolder.itemView.setLayoutParams(params);
            }
        });
    }

    @Override
    public int getItemViewType(int position)
    {
        final int viewType = super.getItemViewType(position);

        // Only rows the base adapter reports as items are resolved by their content type.
        if (viewType == VIEWTYPE_ITEM)
        {
            // MANUAL is the default for null items and for unrecognised content. Network content
            // reports the SHOW type.
            int contentType = ContentTypeEnum.MANUAL;
            final CollectionItem item = getItem(position);

            if (item != null)
            {
                final IContentModel content = item.getItem();

                if (content instanceof Network)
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

            // The result is shifted down by one, as in HomeRecentAdapter. Types that are not items
            // pass through unchanged in the else branch.
            return contentType - 1;
        }
        else
        {
            return viewType;
        }
    }

    /**
     * View holder for a Watch More thumbnail.
     */
    final class WatchMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        /**
         * This field is package-visible because bindItemViewHolder reads it directly for image
         * loading and sizing.
         */
        CustomImageView mNetworkThumbnail;

        private WatchMoreClickListener mHomeWatchMoreViewHolderClickListener;

        public WatchMoreViewHolder(View itemView, WatchMoreClickListener homeWatchMoreViewHolderClickListener)
        {
            super(itemView);

            mHomeWatchMoreViewHolderClickListener = homeWatchMoreViewHolderClickListener;

            itemView.setOnClickListener(this);

            mNetworkThumbnail = (CustomImageView) itemView.findViewById(R.id.img_show_thumbnail);
        }

        @Override
        public void onClick(View view)
        {
            Context context = itemView.getContext();
            CollectionItem item = getItem(getAdapterPosition());
            Object object = item != null ? item.getItem() : null;
            // Only the adapter position is forwarded. The adapter's listener looks up the item
            // again and ignores the tap if no item is found.
            mHomeWatchMoreViewHolderClickListener.onItemClick(getAdapterPosition());
        }
    }

    interface WatchMoreClickListener
    {
        void onItemClick(int position);
    }
}
