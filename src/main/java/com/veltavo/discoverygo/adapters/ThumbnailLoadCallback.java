/*
 * Glide request listener that makes a ShowEpisodesAdapter row holder refresh its watchlist state
 * when its thumbnail load ends, whether the load failed or succeeded. It reads the holder, context
 * and video from the ThumbnailLoadRunnable that started the load.
 */
package com.veltavo.discoverygo.adapters;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class ThumbnailLoadCallback implements RequestListener<GlideUrl, GlideDrawable> {

    final ThumbnailLoadRunnable runnable;

    ThumbnailLoadCallback(ThumbnailLoadRunnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Both callbacks return false, so Glide continues its normal handling, such as showing the
     * error drawable or setting the loaded image.
     */
    @Override
    public boolean onException(Exception e, GlideUrl model, Target<GlideDrawable> target, boolean isFirstResource) {
        runnable.holder.onWatchlistUpdated(runnable.context, runnable.video);
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, GlideUrl model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        runnable.holder.onWatchlistUpdated(runnable.context, runnable.video);
        return false;
    }
}
