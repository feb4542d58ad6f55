/*
 * Loads remote images through Glide, either into an ImageView or as a Bitmap passed to a callback.
 * Every entry point runs the same gate: null checks on context and view, then buildGlideUrl, then
 * isContextUsable. buildGlideUrl returns null when the URL is blank or AuthManager holds no
 * entitlement access token, and that null stops the load. loadBitmap reports its early exits and
 * load failures to the callback as a null bitmap, while the view loaders log a warning and return.
 */
package com.veltavo.discoverygo.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.controls.requests.AccessToken;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class ImageLoader {
    private static final String TAG = "e";

    /**
     * A null result means no load; every caller returns early on it.
     */
    private static GlideUrl buildGlideUrl(String imageUrl) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            CrashlyticsLogger.logWarning("Image url is empty");
            return null;
        }

        // Reads the entitlement token straight from the AuthManager singleton, so while no access
        // token is held every load stops here with a warning.
        AccessToken token = AuthManager.getInstance().mEntitlementToken;
        LazyHeaders headers = null;
        if (token != null && token.getAccessToken() != null) {
            headers = new LazyHeaders.Builder().build();
        }

        if (headers == null) {
            CrashlyticsLogger.logWarning("Glide headers is null");
            return null;
        }

        return new GlideUrl(imageUrl, headers);
    }

    public static void loadInto(Context context, String imageUrl, ImageView target,
                                Integer placeholder) {
        if (context == null) {
            CrashlyticsLogger.logWarning("Context is null");
            return;
        }

        if (target == null) {
            CrashlyticsLogger.logWarning("Image view is null or empty");
            return;
        }

        GlideUrl glideUrl = buildGlideUrl(imageUrl);
        if (glideUrl == null) {
            return;
        }

        // A load against a destroyed BaseActivity is skipped with no log entry.
        if (isContextUsable(context)) {
            // The placeholder doubles as the error image; without one the view gets a plain
            // center-cropped load.
            if (placeholder != null) {
                Glide.with(context)
                        .load(glideUrl)
                        .error(placeholder.intValue())
                        .placeholder(placeholder)
                        .centerCrop()
                        .into(target);
            } else {
                Glide.with(context)
                        .load(glideUrl)
                        .centerCrop()
                        .into(target);
            }
        }
    }

    /**
     * Passes null for both sizes, so loadIntoResized takes its center-crop branch.
     */
    public static void loadIntoView(Context context, String imageUrl, ImageView target) {
        loadIntoResized(context, imageUrl, target, (Integer) null, (Integer) null);
    }

    /**
     * Follows loadInto, with requestListener attached in both branches so Glide reports success or
     * failure to it.
     */
    public static void loadIntoWithListener(Context context, String imageUrl, ImageView target,
                                            Integer placeholder, RequestListener<GlideUrl, GlideDrawable> requestListener) {
        if (context == null) {
            CrashlyticsLogger.logWarning("Context is null");
            return;
        }

        if (target == null) {
            CrashlyticsLogger.logWarning("Image view is null or empty");
            return;
        }

        GlideUrl glideUrl = buildGlideUrl(imageUrl);
        if (glideUrl == null) {
            return;
        }

        if (isContextUsable(context)) {
            if (placeholder != null) {
                Glide.with(context)
                        .load(glideUrl)
                        .listener(requestListener)
                        .error(placeholder.intValue())
                        .placeholder(placeholder)
                        .centerCrop()
                        .into(target);
            } else {
                Glide.with(context)
                        .load(glideUrl)
                        .listener(requestListener)
                        .centerCrop()
                        .into(target);
            }
        }
    }

    public static void loadIntoResized(Context context, String imageUrl, ImageView target,
                                       Integer width, Integer height) {
        if (context == null) {
            CrashlyticsLogger.logWarning("Context is null");
            return;
        }

        if (target == null) {
            CrashlyticsLogger.logWarning("Image view is null or empty");
            return;
        }

        GlideUrl glideUrl = buildGlideUrl(imageUrl);
        if (glideUrl == null) {
            return;
        }

        if (isContextUsable(context)) {
            // Both dimensions are needed to resize; if either is null the image loads
            // center-cropped instead, and the resized branch applies no crop.
            if (width != null && height != null) {
                Glide.with(context)
                        .load(glideUrl)
                        .override(width.intValue(), height.intValue())
                        .into(target)
                        .getRequest();
            } else {
                Glide.with(context)
                        .load(glideUrl)
                        .centerCrop()
                        .into(target);
            }
        }
    }

    /**
     * callback must not be null, because it is called on each early exit, including a null
     * context.
     */
    public static void loadBitmap(Context context, String imageUrl, final ImageLoadCallback callback) {
        if (context == null) {
            CrashlyticsLogger.logWarning("Context is null");
            callback.onBitmapLoaded(null);
            return;
        }

        GlideUrl glideUrl = buildGlideUrl(imageUrl);
        if (glideUrl == null) {
            callback.onBitmapLoaded(null);
            return;
        }

        // When the context is a destroyed BaseActivity the callback is never called.
        if (isContextUsable(context)) {
            // asBitmap makes Glide decode to a Bitmap, which SimpleTarget receives without any
            // view.
            Glide.with(context).load(glideUrl).asBitmap().centerCrop().into(new SimpleTarget<Bitmap>() {
                @Override
                public final void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                    callback.onBitmapLoaded((Bitmap) resource);
                }

                @Override
                public final void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // The failure is recorded before the callback receives null.
                    CrashlyticsLogger.recordException(e);
                    callback.onBitmapLoaded(null);
                }
            });
        }
    }

    /**
     * Checks the instance of the context - if {@link BaseActivity} then ensures that the activity
     * is not destroyed
     *
     * @param context The context
     * @return if the context is usable, otherwise false
     */
    private static boolean isContextUsable(Context context) {
        // Contexts that are not a BaseActivity, such as the application context, always pass; a
        // BaseActivity passes only while isActivityDestroyed is false.
        return !(context instanceof BaseActivity) || context != null &&
                    !((BaseActivity) context).isActivityDestroyed();
    }

    /**
     * Receives the decoded bitmap, or null on a load failure or early exit in loadBitmap.
     */
    public interface ImageLoadCallback {
        void onBitmapLoaded(Bitmap imageBitmap);
    }
}
