/*
 * Binds popular shows into square rows of a load-more list, each showing a thumbnail and a show
 * name. Binding casts every item's model to Show, so the collection must hold only shows. A click
 * on a row first sends a navigation analytics event built from the show's network, name and
 * position. The position then passes through the holder's listener to the adapter, which looks the
 * item up and forwards it to the listener given to the constructor. getItemViewType refines the
 * base type 100 by content kind.
 */
package com.veltavo.discoverygo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.base.LoadMoreAdapter;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.controls.views.CustomImageView;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.listeners.content.HomePopularAdapterListener;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.models.api.Manual;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.discoverygo.adapters.types.ContentTypeEnum;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

@SuppressWarnings("deprecation")
public final class PopularShowsAdapter extends LoadMoreAdapter<CollectionItem> {
    private static final float THUMBNAIL_IMAGE_RATIO = 1f;
    private HomePopularAdapterListener mHomePopularAdapterListener;
    final String TAG = CrashlyticsLogger.getTag(getClass());

    @Override
    public final RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        PopularClickListener clickListener = new PopularClickListener() {
            @Override
            public final void onItemClick(int position) {
                // Looks the item up at click time, since holders are reused across positions; a
                // null item is ignored.
                CollectionItem item = getItem(position);
                if (item != null) {
                    mHomePopularAdapterListener.onPopularClick(item);
                }
            }
        };
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_popular_show, parent, false);
        return new PopularViewHolder(v, clickListener);
    }

    @Override
    public final void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        CollectionItem item = getItem(position);
        if (item == null) {
            return;
        }

        final PopularViewHolder popularViewHolder = (PopularViewHolder) holder;
        // The cast assumes every item here wraps a Show; any other model throws
        // ClassCastException.
        final Show show = (Show) item.getItem();
        // Deferred through the UI handler so the thumbnail's width is read when the runnable runs;
        // that width sets the square image size requested and is logged for debugging.
        getUiHandler().post(new Runnable() {
            @Override
            public final void run() {
                int targetWidth = popularViewHolder.mShowThumbnail.getWidth();
                CrashlyticsLogger.logDebug2("*** Popular thumbnail width: " + String.valueOf(targetWidth));
                String imageHref = show.getImageHref(RelEnum.IMAGE_1x1, targetWidth);
                ImageLoader.loadInto(popularViewHolder.itemView.getContext(), imageHref, popularViewHolder.mShowThumbnail, R.drawable.loading_1_x_1);
            }
        });

        getUiHandler().post(new Runnable() {
            @Override
            public final void run() {
                // Makes the row square from its own width: a 360 px wide row becomes 360 x 360.
                int newWidth = popularViewHolder.itemView.getWidth();

                ViewGroup.LayoutParams params = popularViewHolder.itemView.getLayoutParams();
                // Builds fresh params when the view has none yet, and otherwise resizes the
                // existing ones in place.
                if (params == null) {
                    params = new RecyclerView.LayoutParams(newWidth, newWidth);
                } else {
                    params.width = newWidth;
                    params.height = newWidth;
                }
                popularViewHolder.itemView.setLayoutParams(params);
            }
        });

        popularViewHolder.mShowNameTextView.setText(show.getName());
    }

    @Override
    public final int getItemViewType(int position) {
        int itemViewType = super.getItemViewType(position);

        //Any type other than 100 is returned as is.
        if (itemViewType != 100) {
            return itemViewType;
        }

        // VIDEO is the fallback for a null item or an unrecognised model; the chosen constant is
        // returned less one.
        int contentTypeEnum = ContentTypeEnum.VIDEO;
        CollectionItem item = getItem(position);

        if (item != null) {
            IContentModel contentModel = item.getItem();
            if (contentModel instanceof Show) {
                contentTypeEnum = ContentTypeEnum.SHOW;
            } else if (contentModel instanceof Manual){
                contentTypeEnum = ContentTypeEnum.MANUAL;
            } else if (contentModel instanceof Curatedlist) {
                contentTypeEnum = ContentTypeEnum.CURATEDLIST;
            }
        }

        return contentTypeEnum - 1;
    }

    public PopularShowsAdapter(DeviceForm deviceForm, HomePopularAdapterListener popularAdapterListener) {
        super(deviceForm);
        mHomePopularAdapterListener = popularAdapterListener;
    }

    interface PopularClickListener {
        void onItemClick(int position);
    }

    final class PopularViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private PopularClickListener mHomePopularViewHolderClickListener;

        CustomImageView mShowThumbnail;

        TextView mShowNameTextView;

        public PopularViewHolder(View itemView, PopularClickListener popularClickListener) {
            super(itemView);
            mHomePopularViewHolderClickListener = popularClickListener;
            // Here the whole row view takes clicks, not an inner container.
            itemView.setOnClickListener(this);
            mShowThumbnail = itemView.findViewById(R.id.img_show_thumbnail);
            mShowNameTextView = itemView.findViewById(R.id.txt_show_name);
        }

        //| OnClickListener Methods ----------

        @Override
        public final void onClick(View view) {

            Context context = itemView.getContext();
            // Reads the item straight from the enclosing adapter; its model must have a primary
            // network, because the network name is taken from it without a null check.
            CollectionItem originalModel = getItem(getAdapterPosition());
            IContentModel iContentModel = originalModel.getItem();
            // Builds the content name from network and show, e.g. show X on network N gives
            // N-shows-X.
            String contentName = iContentModel.getPrimaryNetwork().getName() + "-shows-" + iContentModel.getName();
            // The info message joins four fields with pipes: the network-feature screen type, the
            // lowercased popular header, the adapter position and the show name.
            String infoMessage = String.format("%s|%s|%s|%s",
                    context.getString(R.string.analytics_screentype_network_feature),
                    context.getString(R.string.home_popular_header).toLowerCase(),
                    getAdapterPosition(),
                    iContentModel.getName());
            MediaAnalytics.sendAnalyticsEvent(MediaAnalytics.AnalyticsEvent.createNavigationEvent(context, infoMessage, contentName));

            // The listener is notified only after the analytics event is sent, with the position
            // read again at this point.
            mHomePopularViewHolderClickListener.onItemClick(getAdapterPosition());
        }
    }
}
