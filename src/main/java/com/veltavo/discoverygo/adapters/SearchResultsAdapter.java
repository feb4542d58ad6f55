/*
 * Shows search results in a grid whose adapter rows each hold getPageSize results: one on phones
 * and four on tablets. A row position and a slot within it map to an index in the loaded results,
 * both for binding and for clicks. Each slot is a SearchResultEntryViewHolder inside a
 * SearchResultViewHolder, and a slot click becomes a result index that is passed to
 * SearchResultListener. replaceResults swaps the whole result set and then notifies that listener.
 */
package com.veltavo.discoverygo.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.adapters.base.LoadMoreAdapter;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.listeners.content.SearchResultListener;
import com.veltavo.discoverygo.models.api.SearchResult;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultsAdapter extends LoadMoreAdapter<SearchResult> {
    /**
     * Thumbnail height per width, divided by the page size when a row is sized.
     */
    private static final float THUMBNAIL_IMAGE_RATIO_PHONE = 1f;
    private static final float THUMBNAIL_IMAGE_RATIO_TABLET = 0.66666667f;

    private SearchResultListener mSearchResultsAdapterListener;

    /*
     ****************************************
     * Constructor
     ****************************************
     */

    public SearchResultsAdapter( DeviceForm deviceForm, SearchResultListener mSearchResultsAdapterListener ) {
        super(deviceForm);
        this.mSearchResultsAdapterListener = mSearchResultsAdapterListener;
    }

    /*
     ****************************************
     * Getters / Setters
     ****************************************
     */

    @Override
    public final int getPageSize() {
        // Results per adapter row. The holder has only four slot ids, so this value must stay at
        // most 4.
        return isTablet() ? 4 : 1;
    }

    /*
     ****************************************
     * RecyclerView.Adapter methods
     ****************************************
     */

    @Override
    public final RecyclerView.ViewHolder createItemViewHolder( ViewGroup parent, int viewType ) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.row_az_show, parent, false);

        // 4 items per row on Tablet
        if (isTablet()) {
            // Tablet rows start with a fixed height from resources; the sizing posted in
            // bindItemViewHolder later rewrites the width and height.
            int height = parent.getResources().getDimensionPixelSize(R.dimen.row_show_video_height);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            view.setLayoutParams(lp);
        }

        return new SearchResultViewHolder(view, new SearchResultClickListener() {
            @Override
            public void onItemClick(int position) {
                // A position with no result produces no callback.
                SearchResult item = getItem(position);
                if (item != null) {
                    SearchResultsAdapter.this.mSearchResultsAdapterListener.onSearchResultClicked(item);
                }
            }
        });
    }

    @Override
    public final void bindItemViewHolder( RecyclerView.ViewHolder holder, int position ) {
        final SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;

        // for each square view holder set a search result (1 on phone, or 4 on tablet)
        for (int i = 0; i < getPageSize(); i++) {
            // Row and slot map to a result index. On a tablet, row 2 slot 3 is 2 * 4 + 3 = 11; on
            // a phone the index is simply the row position.
            int itemIndex = (position * getPageSize()) + i;
            final SearchResult result = getItem(itemIndex);
            final SearchResultViewHolder.SearchResultEntryViewHolder entry = viewHolder.mContentEntries.get(i);
            // A slot past the last result is made invisible rather than gone, so the remaining
            // slots keep their place in the row.
            if (result == null) {
                entry.mRootView.setVisibility(View.INVISIBLE);
            } else {
                entry.mRootView.setVisibility(View.VISIBLE);
                entry.mSearchResultTextView.setText(result.getName());
                // Posted so the thumbnail width is read after layout; the image is square on
                // phones and 3x2 on tablets, each with a matching placeholder.
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        int thumbnailWidth = entry.mSearchResultThumbnail.getWidth();
                        RelEnum imageRel = isPhone() ? RelEnum.IMAGE_1x1 : RelEnum.IMAGE_3x2;
                        int placeholder = isPhone() ? R.drawable.loading_1_x_1 : R.drawable.loading_3_x_2;
                        String thumbnailHref = result.getImageHref(imageRel, thumbnailWidth);

                        Context context = viewHolder.itemView.getContext();
                        ImageLoader.loadInto(context, thumbnailHref, entry.mSearchResultThumbnail, placeholder);
                    }
                });

                // The logo is set only when there are several providers; otherwise it is left as
                // it was.
                if (DiscoveryApplication.getInstance().hasMultipleProviders() && entry.mNetworkLogo != null) {
                    String networkLogoColorUrl = result.getPrimaryNetwork().getLogoColorUrl();
                    if (networkLogoColorUrl != null) {
                        ImageLoader.loadIntoView(viewHolder.itemView.getContext(), networkLogoColorUrl, entry.mNetworkLogo);
                    } else {
                        entry.mNetworkLogo.setImageDrawable(null);
                    }
                }

                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // On a tablet with a 1200 px row: 0.66666667 / 4 * 1200 = 200 after
                        // truncation, plus the extra height. That is the height of a quarter-width
                        // thumbnail at two thirds of its width. On a phone the ratio is 1.
                        float thumbnailSizeRatio = (mDeviceForm == DeviceForm.Tablet ? THUMBNAIL_IMAGE_RATIO_TABLET : THUMBNAIL_IMAGE_RATIO_PHONE) / getPageSize();

                        Resources resources = viewHolder.itemView.getResources();
                        int extraHeight = resources.getDimensionPixelSize(R.dimen.row_az_show_extra_height);

                        int width = viewHolder.itemView.getWidth();
                        // Tablets measure the whole row, because the ratio already divides by the
                        // page size; phones measure the thumbnail itself.
                        int height = (int) ((isPhone() ? entry.mSearchResultThumbnail.getWidth() : viewHolder.itemView.getWidth()) * thumbnailSizeRatio) + extraHeight;

                        ViewGroup.LayoutParams layoutParams = viewHolder.itemView.getLayoutParams();
                        if (layoutParams == null) {
                            layoutParams = new RecyclerView.LayoutParams(width, height);
                        } else {
                            layoutParams.width = width;
                            layoutParams.height = height;
                        }

                        viewHolder.itemView.setLayoutParams(layoutParams);
                    }
                });

            }
        }

    }

    /**
     * Clearing before adding drops every previous result; the listener is told only once the new
     * results are in place.
     */
    public final void replaceResults( List<SearchResult> results ) {
        clearItems();
        addItems(results);
        mSearchResultsAdapterListener.onSearchResultsUpdated();
    }

    /*
     ****************************************
     * Inner Classes / Interfaces
     ****************************************
     */

    interface SearchResultClickListener {
        void onItemClick( int position );
    }

    public final class SearchResultViewHolder extends RecyclerView.ViewHolder {

        List<SearchResultEntryViewHolder> mContentEntries;

        public SearchResultViewHolder( View itemView, SearchResultClickListener searchResultsViewHolderClickListener ) {
            super(itemView);

            // Slots are built once per holder for the current page size, taking the slot ids in
            // order.
            mContentEntries = new ArrayList<>(getPageSize());
            int[] mContentIds = new int[]{ R.id.content1, R.id.content2, R.id.content3, R.id.content4 };

            for (int i = 0; i < getPageSize(); i++) {
                mContentEntries.add(new SearchResultEntryViewHolder(itemView.findViewById(mContentIds[ i ]), i, searchResultsViewHolderClickListener));
            }
        }

        /**
         * One result slot. It keeps its index within the row so that a click can be mapped back to
         * a result.
         */
        final class SearchResultEntryViewHolder implements View.OnClickListener {

            public View mRootView;
            ImageView mSearchResultThumbnail;
            ImageView mNetworkLogo;         // Video Source image
            TextView mSearchResultTextView;

            private SearchResultClickListener mSearchResultsViewHolderClickListener;
            private int mEntryIndex;

            public SearchResultEntryViewHolder( View rootView,
                                                int entryIndex,
                                                SearchResultClickListener searchResultsViewHolderClickListener ) {
                mRootView = rootView;
                mEntryIndex = entryIndex;
                mSearchResultsViewHolderClickListener = searchResultsViewHolderClickListener;

                // The slot's root view receives the taps for the whole slot.
                mRootView.setOnClickListener(this);

                mSearchResultThumbnail = (ImageView) rootView.findViewById(R.id.img_show_thumbnail);
                mNetworkLogo = (ImageView) rootView.findViewById(R.id.img_network_logo);
                mSearchResultTextView = (TextView) rootView.findViewById(R.id.txt_show_name);
            }

            @Override
            public final void onClick( View view ) {
                // The inverse of the binding formula: adapter position times page size, plus the
                // slot index.
                int entryClickPosition = (SearchResultViewHolder.this.getAdapterPosition() * getPageSize()) + mEntryIndex;
                mSearchResultsViewHolderClickListener.onItemClick(entryClickPosition);
            }

        }

    }

}
