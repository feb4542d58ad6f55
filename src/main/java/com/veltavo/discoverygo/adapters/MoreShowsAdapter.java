package com.veltavo.discoverygo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.base.LoadMoreAdapter;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.listeners.content.ErrorViewHost;
import com.veltavo.discoverygo.models.api.MoreshowsItem;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.StringUtils;

/**
 * RecyclerView adapter listing more shows, as rows on phones and as column tiles on tablets.
 */
public final class MoreShowsAdapter extends LoadMoreAdapter<MoreshowsItem> {

    /**
     * Height to width ratio for fixed size thumbnails used on phones.
     */
    private static final float THUMBNAIL_IMAGE_RATIO_PHONE = 1.0f;

    /**
     * Height to width ratio for fixed size thumbnails used on tablets.
     */
    private static final float THUMBNAIL_IMAGE_RATIO_TABLET = 2.0f / 3.0f;

    /**
     * Simple callback interface for tapping on an element in the list.
     */
    interface ShowClickListener {
        void onShowClick(int index);
    }

    /**
     * View holder for a single show element.
     */
    final class ShowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Click listener for items in the list.
         */
        private ShowClickListener mMoreShowsViewHolderClickListener;

        /**
         * ImageView to show preview art for the show.
         */
        ImageView mShowThumbnail;

        /**
         * TextView to label the Show element in a text label.
         */
        TextView mShowNameTextView;

        /**
         * ImageView for network logo
         */
        ImageView mNetworkLogo;

        public ShowViewHolder(View itemView, ShowClickListener clickListener) {
            super(itemView);

            this.mMoreShowsViewHolderClickListener = clickListener;

            // Make the element tap sensitive.
            itemView.setOnClickListener(this);

            // Configure all sub elements of the element.
            this.mShowThumbnail = (ImageView) this.itemView.findViewById(R.id.img_show_thumbnail);
            this.mShowNameTextView = (TextView) this.itemView.findViewById(R.id.txt_show_name);
        }

        @Override
        public void onClick(View view) {
            this.mMoreShowsViewHolderClickListener.onShowClick(getAdapterPosition());
        }
    }

    /**
     * Callback listener object for interactions within the list.
     */
    private ErrorViewHost mMoreShowsAdapterListener;

    /**
     * Constructor to create a new adapter that will display shows for the given device form.
     *
     * @param listener The listener to receive callbacks when a show is clicked on.
     */
    public MoreShowsAdapter(DeviceForm deviceForm, ErrorViewHost listener) {
        super(deviceForm);
        this.mMoreShowsAdapterListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(final ViewGroup viewGroup, int index) {

        ShowClickListener clickListener = new ShowClickListener() {
            @Override
            public void onShowClick(int index) {
                // Get the selected show, and dispatch it to the listener.
                MoreshowsItem item = getItem(index);
                if (item != null) {
                    // Every item's payload must be a Show. Any other type throws
                    // ClassCastException here and when binding.
                    Show show = (Show) item.getItem();
                    MoreShowsAdapter.this.mMoreShowsAdapterListener.onShowSelected(show);
                }
            }
        };


        View rootView;
        ShowViewHolder viewHolder;

        // The phone/tablet choice here must match the one in bindItemViewHolder, which picks image
        // type and size by the same test.
        if (isPhone()) {
            // On phones each show is laid out as a row.
            rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_more_shows, viewGroup, false);
        } else {
            // On tablets each show is laid out as a column tile.
            rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.col_moreshows_show, viewGroup, false);
        }

        viewHolder = new ShowViewHolder(rootView, clickListener);
        return viewHolder;
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MoreshowsItem item = getItem(position);
        if (item != null) {
            final Show show = (Show) item.getItem();
            Network primaryNetwork = show.getPrimaryNetwork();
            final ShowViewHolder viewHolder = (ShowViewHolder)holder;

            // Each element in the adapter is responsible for layout and configuration of its
            // own thumbnail.
            if (viewHolder.mShowThumbnail != null) {
                // The image request is posted with no delay and the resize 100 ms later. The URL
                // is therefore built from the thumbnail width before the resize, and that width is
                // 0 if the thumbnail has not been laid out yet.
                getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int imageWidth = viewHolder.mShowThumbnail.getWidth();
                        final RelEnum imageType;
                        final int placeHolderRes;
                        // Phones request a square image with a 1x1 placeholder. Tablets request a
                        // 3x2 image with a 3x2 placeholder.
                        if (isPhone()) {
                            imageType = RelEnum.IMAGE_1x1;
                            placeHolderRes = R.drawable.loading_1_x_1;
                        } else {
                            imageType = RelEnum.IMAGE_3x2;
                            placeHolderRes = R.drawable.loading_3_x_2;
                        }

                        String imageUrl = show.getImageHref(imageType, imageWidth);
                        ImageLoader.loadInto(viewHolder.itemView.getContext(), imageUrl, viewHolder.mShowThumbnail, placeHolderRes);
                    }
                }, 0);

                getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The ratio only affects the phone branch of the height below, where it is
                        // always 1.
                        float thumbnailRatio = mDeviceForm == DeviceForm.Tablet ? THUMBNAIL_IMAGE_RATIO_TABLET : THUMBNAIL_IMAGE_RATIO_PHONE;

                        // Resize the parent view and the child thumbnail to be the correct
                        // size for the show.
                        int thumbnailWidth = (int) (isPhone() ? viewHolder.itemView.getWidth() :
                                viewHolder.itemView.getResources().getDimension(R.dimen.col_moreshows_show_width));

                        // On a phone a 120 px wide thumbnail gives a 120 px tall item. On a tablet
                        // the item keeps its current height.
                        int thumbnailHeight = (int) (isPhone() ? viewHolder.mShowThumbnail.getWidth() * thumbnailRatio : viewHolder.itemView.getHeight());

                        ViewGroup.LayoutParams params = viewHolder.itemView.getLayoutParams();
                        // RecyclerView.LayoutParams is created here so the item carries the params
                        // type a RecyclerView child needs.
                        if (params == null) {
                            // For the first load of RecyclerViews the params will be null.
                            params = new RecyclerView.LayoutParams(thumbnailWidth, thumbnailHeight);
                        } else {
                            // For subsequent loads of a RecyclerView the params are already set.
                            params.width = thumbnailWidth;
                            params.height = thumbnailHeight;
                        }

                        // Set the updated params.
                        viewHolder.itemView.setLayoutParams(params);
                    }
                }, 100);
            }

            // The logo is loaded only when the layout has a logo view and the network has a colour
            // logo URL.
            if (viewHolder.mNetworkLogo != null) {
                String logoUrl = primaryNetwork.getLogoColorUrl();
                if (logoUrl != null) {
                    // Set the network logo if it exists for the show
                    ImageLoader.loadIntoView(viewHolder.itemView.getContext(), logoUrl, viewHolder.mNetworkLogo);
                }
            }

            if (viewHolder.mShowNameTextView != null) {
                // Each word of the show name is capitalized before it is shown.
                viewHolder.mShowNameTextView.setText(StringUtils.capitalizeWords(show.getName()));
            }
        }
    }
}
