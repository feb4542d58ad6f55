/*
 * Gives AffiliateAdapter a header row holding the thumbnail grid. When the header view holder is
 * created, it inflates the grid layout and looks up one ImageView per slot into
 * mAffiliateThumbnails, the array that showAffiliates later fills with logos.
 */
package com.veltavo.discoverygo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.base.LoadMoreAdapter;
import com.veltavo.discoverygo.listeners.content.AffiliateAdapterListener;

public final class AffiliateHeaderAdapter extends AffiliateAdapter {

    public AffiliateHeaderAdapter(Context context, AffiliateAdapterListener listener) {
        super(context, listener);
    }

    @Override
    public final boolean hasHeader() {
        return true;
    }

    @Override
    public final RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        // create a new view
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_affiliate_header_recycler_view, parent, false);

        // Slot order: entry i becomes mAffiliateThumbnails[i], so showAffiliates puts affiliate i
        // into this view. The array must have at least AFFILIATE_THUMBNAIL_GRID_SIZE entries.
        final int[] imageViewIds = new int[] {
                R.id.img_affiliate_thumbnail_0,
                R.id.img_affiliate_thumbnail_1,
                R.id.img_affiliate_thumbnail_2,
                R.id.img_affiliate_thumbnail_3,
                R.id.img_affiliate_thumbnail_4,
                R.id.img_affiliate_thumbnail_5,
                R.id.img_affiliate_thumbnail_6,
                R.id.img_affiliate_thumbnail_7,
                R.id.img_affiliate_thumbnail_8,
                R.id.img_affiliate_thumbnail_9,
                R.id.img_affiliate_thumbnail_10,
                R.id.img_affiliate_thumbnail_11,
        };

        // Each new header holder replaces the array, so showAffiliates targets the grid created
        // most recently.
        mAffiliateThumbnails = new ImageView[AFFILIATE_THUMBNAIL_GRID_SIZE];

        for (int i = 0; i < AFFILIATE_THUMBNAIL_GRID_SIZE; i ++) {
            // Every id must exist in this layout, because showAffiliates uses each slot without a
            // null check.
            mAffiliateThumbnails[i] = (ImageView) rowView.findViewById(imageViewIds[i]);
        }

        return new LoadMoreAdapter.HeaderHolder(rowView);
    }
}
