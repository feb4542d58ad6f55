/*
 * Loads a ShowEpisodesAdapter row's thumbnail at the view's current width and attaches a
 * ThumbnailLoadCallback, which refreshes the row's watchlist state when the load finishes. The
 * callback reads this object's holder, video and context fields.
 */
package com.veltavo.discoverygo.adapters;

import android.content.Context;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

final class ThumbnailLoadRunnable implements Runnable {

    final ShowEpisodesAdapter.VideoRowViewHolder holder;
    final Video video;
    final Context context;

    ThumbnailLoadRunnable(ShowEpisodesAdapter.VideoRowViewHolder holder, Video video, Context context) {
        this.holder = holder;
        this.video = video;
        this.context = context;
    }

    @Override
    public void run() {
        // The width is read when run() executes, not at construction, so the URL matches the
        // view's size at that time.
        int width = holder.mVideoThumbnail.getWidth();
        RelEnum imageSizeRel = RelEnum.IMAGE_16x9;
        int errorResId = R.drawable.loading_16_x_9;

        // Phones use the square image and its placeholder; other devices keep the 16x9 image and
        // placeholder.
        if (holder.adapter.isPhone()) {
            imageSizeRel = RelEnum.IMAGE_1x1;
            errorResId = R.drawable.loading_1_x_1;
        }

        String url = video.getImageHref(imageSizeRel, width);
        ImageLoader.loadIntoWithListener(context, url, holder.mVideoThumbnail,
                errorResId, new ThumbnailLoadCallback(this));
    }
}
