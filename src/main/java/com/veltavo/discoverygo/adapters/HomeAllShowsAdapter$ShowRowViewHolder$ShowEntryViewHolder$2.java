package com.veltavo.discoverygo.adapters;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;

/**
 * Posted task that resizes a show row once it has been laid out. The height comes from the
 * thumbnail aspect ratio plus a fixed extra height.
 */
final class HomeAllShowsAdapter$ShowRowViewHolder$ShowEntryViewHolder$2
implements Runnable
{
    final HomeAllShowsAdapter.ShowRowViewHolder.ShowEntryViewHolder entry;

    HomeAllShowsAdapter$ShowRowViewHolder$ShowEntryViewHolder$2(final HomeAllShowsAdapter.ShowRowViewHolder.ShowEntryViewHolder entry) {
        super();
        this.entry = entry;
    }

    @Override
    public void run() {
		float imageRatio;
		// The ratio is divided by the page size because off phones the height follows the full row
		// width, which holds every entry of the row.
		imageRatio = HomeAllShowsAdapter.getThumbnailImageRatio(this.entry.row.adapter.mDeviceForm) / this.entry.row.adapter.getPageSize();
        int layoutHeight = this.entry.row.itemView.getResources().getDimensionPixelSize(R.dimen.row_az_show_extra_height);
        layoutHeight += (int)(((float)((this.entry.row.adapter.isPhone()) ? this.entry.mShowThumbnail.getWidth() : this.entry.row.itemView.getWidth()) * imageRatio));
        final int layoutWidth = this.entry.row.itemView.getWidth();
        ViewGroup.LayoutParams params = this.entry.row.itemView.getLayoutParams();
        // A row that has not been laid out yet may have no params, so new ones are created.
        if (params == null) {
            params = new RecyclerView.LayoutParams(layoutWidth, layoutHeight);
        }
        else {
            params.width = layoutWidth;
            params.height = layoutHeight;
        }
        this.entry.row.itemView.setLayoutParams(params);
    }
}
