/*
 * Shows a welcome slideshow of images fetched from the welcome-pages link, a row of network logos,
 * and a button that leads to the home screen. Each resume refetches the pages through onRetry. The
 * first image loads through SplashImageCallback. From then on, startAnimationTimer, SlideTimer,
 * NextImageCallback and CrossFadeListener repeat a cycle: preload the next image into the hidden
 * view, wait five seconds, cross-fade over 1500 ms, swap the two views' roles and start again.
 * mImages, mNextImageLoaded, mTimerFinished and mCurrentImageIndex are the state these helper
 * classes read and write.
 */
package com.veltavo.discoverygo.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.AppInitializer;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.api.WelcomePagesTask;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.controls.views.CustomImageView;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.WelcomePages;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DeviceUtils;

import java.util.List;

public class WelcomeActivity extends BaseActivity
{
    final String TAG = CrashlyticsLogger.truncateTag(getClass().getSimpleName());

    private AppInitializer mWelcomePagesTask;
    /**
     * Holds only the current slide countdown. Each startAnimationTimer call replaces it, and it is
     * cancelled on pause and on destroy.
     */
    CountDownTimer mCountDownTimer;

    /**
     * Images from the first welcome page. It is null before loading and after onDestroy, and the
     * helper classes check for that before animating.
     */
    List<ContentModel> mImages;

    CustomImageView mSplashFgImageView;
    CustomImageView mSplashBgImageView;

    private Button mLetsGoButton;
    private LinearLayout mNetworksContainer;

    /**
     * Flags for whether the next image has loaded and whether the countdown ended first. Both are
     * reset at the start of each cycle so that the later of the two events starts the fade.
     */
    boolean mNextImageLoaded = false;
    boolean mTimerFinished = false;
    /**
     * Index of the image being shown or preloaded; it wraps to 0 after the last image.
     */
    int mCurrentImageIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        if (!validateBundles())
        {
            CrashlyticsLogger.logWarning("onPostCreate.validateBundles = false");
            return;
        }

        mSplashFgImageView = (CustomImageView)this.findViewById(R.id.img_splash_foreground);
        mSplashBgImageView = (CustomImageView)this.findViewById(R.id.img_splash_background);

        mLetsGoButton = (Button)this.findViewById(R.id.btn_lets_go);
        // Finishing removes the welcome screen, so pressing back from home does not return here.
        mLetsGoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(ActivityIntents.getHomeIntent(WelcomeActivity.this, 0));
                finish();
            }
        });
        mNetworksContainer = (LinearLayout)findViewById(R.id.container_networks);

        int dimension = DeviceUtils.dpToPx(this, 72);
        int padding = DeviceUtils.dpToPx(this, 8);
        int margin = DeviceUtils.dpToPx(this, 4);

        // All logo views share this one params object: 72dp squares with 4dp margins on the left
        // and right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dimension, dimension);
        params.setMargins(margin, 0, margin, 0);

        for (Network network : NetworkManager.getRequests().getNetworks()) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            imageView.setPadding(padding, padding, padding, padding);
            ImageLoader.loadIntoView(this, network.getLogoGreyscaleUrl(), imageView);
            mNetworksContainer.addView(imageView);
        }
    }

    @Override
    protected boolean validateBundles()
    {
        return true;
    }

    @Override
    public void onDestroy()
    {
        CrashlyticsLogger.logError("onDestroy");

        mNetworksContainer = null;

        mSplashFgImageView = null;
        mSplashBgImageView = null;

        mLetsGoButton = null;

        // Clearing mImages makes late image callbacks and timers skip their fades.
        mImages = null;

        if (mWelcomePagesTask != null)
        {
            // Pending welcome-pages requests are cancelled before the reference is dropped.
            mWelcomePagesTask.cancelRequests();
            mWelcomePagesTask = null;
        }

        stopAnimationTimer();

        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume reloads the welcome pages and restarts the slideshow, since onPause stopped
        // the countdown.
        onRetry();
    }

    @Override
    public void onPause()
    {
        CrashlyticsLogger.logError("onPause");

        super.onPause();
        stopAnimationTimer();
    }

    private void stopAnimationTimer()
    {
        CrashlyticsLogger.logError("stopAnimationTimer");

        if (mCountDownTimer != null)
        {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    @Override
    public boolean isChromecastMenuItemEnabled()
    {
        return false;
    }

    @Override
    public boolean isChromecastIconAvailable()
    {
        return false;
    }

    /**
     * Returns null when the list is missing, the index is out of range or the image has no 16x9
     * link. Otherwise it fills the {width} placeholder with the screen width in pixels; for
     * example, a 1080-pixel-wide screen turns width={width} into width=1080.
     */
    final String getCurrentImageUrl()
    {
        String imageUrl = null;
        if (mImages != null && mCurrentImageIndex >= 0 && mCurrentImageIndex < mImages.size())
        {
            imageUrl = mImages.get(mCurrentImageIndex).getLinksHref(RelEnum.IMAGE_16x9);
            if (imageUrl != null)
            {
                imageUrl = imageUrl.replace("{width}", String.valueOf(DeviceUtils.getScreenSize(this).x));
            }
        }
        return imageUrl;
    }

    /**
     *  Loads the next image into the background view and starts the timer for the next cross-fade
     */
    void startAnimationTimer(ImageView backgroundImageView, ImageView foregroundImageView)
    {
        CrashlyticsLogger.logError("stopAnimationTimer");

        if (mImages != null)
        {
            mTimerFinished = false;

            if (mImages != null)
            {
                mNextImageLoaded = false;
                // Example with three images: index 2 advances to 3, which equals the size, so it
                // wraps to 0.
                mCurrentImageIndex++;
                if (mCurrentImageIndex == mImages.size())
                {
                    mCurrentImageIndex = 0;
                }

                CrashlyticsLogger.logDebug2(String.format("loadNextImage(%d) = %s", mCurrentImageIndex, getCurrentImageUrl()));
                // Preloading starts before the countdown so that both run at the same time.
                ImageLoader.loadBitmap(this, getCurrentImageUrl(), new NextImageCallback(this, backgroundImageView, foregroundImageView));
            }

            // Each slide lasts 5000 ms; SlideTimer ignores the ticks that arrive every 1000 ms.
            mCountDownTimer = new SlideTimer(this, 5000, 1000, backgroundImageView, foregroundImageView).start();
        }
    }

    /**
     *  Download/render welcome pages
     */
    @Override
    public void onRetry()
    {
        super.onRetry();

        showLoaderView();

        // The initializer is kept across retries and reused for its worker.
        if (mWelcomePagesTask == null)
        {
            mWelcomePagesTask = new AppInitializer();
        }

        String welcomePagesHref = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.WELCOME);
        TaskCallback<List<WelcomePages>> listener = new TaskCallback<List<WelcomePages>>()
        {
            @Override
            public void onSuccess(List<WelcomePages> welcomePages)
            {
                try
                {
                    // Only the first welcome page is used. An empty page list throws here and
                    // falls into the catch, which sends the user home.
                    mImages = welcomePages.get(0).getImages();
                    // No images means there is nothing to show, so the user goes straight home.
                    if (mImages.size() == 0)
                    {
                        startActivity(ActivityIntents.getHomeIntent(WelcomeActivity.this, 0));
                        finish();
                        return;
                    }

                    // Loads the image at mCurrentImageIndex, which is 0 on the first load, into
                    // the foreground through SplashImageCallback.
                    ImageLoader.loadBitmap(WelcomeActivity.this, getCurrentImageUrl(), new SplashImageCallback(WelcomeActivity.this));
                    showContentView();
                }
                catch (Exception e)
                {
                    CrashlyticsLogger.recordException(e);
                    startActivity(ActivityIntents.getHomeIntent(WelcomeActivity.this, 0));
                    finish();
                }
            }

            @Override
            public void onCancelled()
            {
                CrashlyticsLogger.logError("onCancelled");
                startActivity(ActivityIntents.getHomeIntent(WelcomeActivity.this, 0));
                finish();
            }

            @Override
            public void onError(Exception e)
            {
                CrashlyticsLogger.recordException(e);
                // Unlike cancellation, an error keeps the user on this screen with an error view.
                showAndTrackErrorView(ErrorCode.WELCOME_PAGES_ERROR, e.getMessage());
            }
        };

        CrashlyticsLogger.logError(String.format("getWelcomePagesByHref(%s)", welcomePagesHref));
        // A missing link is reported through the same onError path as a failed request.
        if (welcomePagesHref == null)
        {
            listener.onError(new Exception("WelcomePages Href is null"));
            return;
        }

        mWelcomePagesTask.mAsyncWorker.startTask(new WelcomePagesTask(mWelcomePagesTask, mWelcomePagesTask.mAsyncWorker, listener, this, welcomePagesHref));
    }
}
