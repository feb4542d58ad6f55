/*
 * Shows a roadblock web page whose address arrives as the "href" extra, hosting it in a
 * RoadBlockWebViewFragment under an app toolbar. The address lives in mHref. onCreate and
 * onNewIntent fill it from intent extras, onRestoreInstanceState stages saved state in bundle, and
 * onResume reads and clears that staged bundle. When the page asks to play a video, launchVideo
 * builds the video URL from a front-door link template, fetches the video and opens the player,
 * flagged as roadblock-initiated. Back and the toolbar up arrow both lead to the home page.
 */
package com.veltavo.discoverygo.activities.roadblock;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.api.ContentFetcher;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.support.BaseWebViewFragment;
import com.veltavo.discoverygo.fragments.support.RoadBlockWebViewFragment;
import com.veltavo.discoverygo.listeners.RoadBlockActivityListener;
import com.veltavo.discoverygo.listeners.VideoLaunchListener;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * RoadBlock WebView activity class
 */
public class RoadBlockWebViewActivity extends BaseActivity implements RoadBlockActivityListener.LaunchVideoActivityListener, VideoLaunchListener
{
    // == members ==================================================================
    private final String TAG = CrashlyticsLogger.getTag(getClass());
    /**
     * Extras key for the page address. The same key is used for the launching intent and for saved
     * instance state, so one key carries the value both ways.
     */
    public static final String BUNDLE_HREF = "href";
    private BaseWebViewFragment mWebViewFragment = null;
    private String mHref = null;
    /**
     * Staged source for mHref, set from launch extras, a new intent or restored state. onResume
     * reads it once and then sets it to null.
     */
    private Bundle bundle = null;

    @Override
    public boolean validateBundles()
    {
        CrashlyticsLogger.logDebug2("validateBundles");
        return true;
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // launched the activity.
        setIntent(intent);
        bundle = intent.getExtras();

        if (bundle != null)
        {
            mHref = bundle.getString(BUNDLE_HREF);
        }
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onStart and before onPostCreate and onResume. The
        // saved href is therefore applied in onResume, replacing the value onCreate read from the
        // intent.
        bundle = savedInstanceState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the current href, including any value changed after launch, so a recreated
        // activity gets it back through onRestoreInstanceState.
        outState.putString(BUNDLE_HREF, mHref);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        CrashlyticsLogger.logDebug2("onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Extras may be null; mHref then stays null and is passed that way to the fragment in
        // onPostCreate.
        bundle = getIntent().getExtras();

        if (bundle != null)
        {
            mHref = bundle.getString(BUNDLE_HREF);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        CrashlyticsLogger.logDebug2("onPostCreate");
        super.onPostCreate(savedInstanceState);
        if (!validateBundles())
        {
            return;
        }

        // getRoadBlockToolbar comes from BaseActivity. If no action bar results, this throws here
        // instead of failing at the setTitle calls below.
        setSupportActionBar(getRoadBlockToolbar());
        if (getSupportActionBar() == null)
        {
            throw new NullPointerException("Toolbar is missing");
        }

        DiscoveryApplication.getInstance();
        getSupportActionBar().setTitle(DiscoveryApplication.getTitle());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        // Only tablets get the custom toolbar view with the media route (cast) button, placed at
        // the end edge by Gravity.END.
        if (getDeviceForm() == DeviceForm.Tablet)
        {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            try
            {
                // Inflated with no parent, so layout params from the XML are dropped and the
                // WRAP_CONTENT params given to setCustomView size the view instead. Any failure
                // returns before the fragment is added, which leaves the web view container empty.
                View view = LayoutInflater.from(this).inflate(R.layout.toolbar_webview, null, false);
                getSupportActionBar().setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                        ActionBar.LayoutParams.WRAP_CONTENT, Gravity.END));
                addMediaRouterButton((MediaRouteButton) view.findViewById(R.id.btn_media_router));
            }
            catch (Exception e)
            {
                CrashlyticsLogger.logError("Failed to inflate proper toolbar layout: " + e.getMessage());
                return;
            }
        }

        // mHref here is the value read in onCreate; it can be null when no extras were supplied.
        mWebViewFragment = RoadBlockWebViewFragment.newInstance(mHref);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_webview, mWebViewFragment).commit();
    }

    @Override
    public void onDestroy()
    {
        CrashlyticsLogger.logDebug2("onDestroy");
        mWebViewFragment = null;
        mHref = null;
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();
        // Clearing bundle makes this a one-shot read. On first launch it re-reads the intent's
        // href, after recreation it applies the saved href, and later resumes keep the current
        // mHref.
        if(bundle != null)
        {
            mHref = bundle.getString(BUNDLE_HREF);
            bundle = null;
        }
    }

    @Override
    public void onStart()
    {
        CrashlyticsLogger.logDebug2("onStart");
        super.onStart();
    }

    @Override
    public void onPause()
    {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();
    }

    @Override
    public void onStop()
    {
        CrashlyticsLogger.logDebug2("onStop");
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        CrashlyticsLogger.logDebug2("onOptionsItemSelected");
        switch (item.getItemId())
        {
            // The toolbar up arrow is routed through onBackPressed, which goes to the home page
            // instead of the previous screen.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the title of the loaded page in the toolbar
     */
    @Override
    public final void updateTitle(String pageTitle)
    {
        CrashlyticsLogger.logDebug2("updateTitle");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(pageTitle);
        }
    }

    @Override
    public void onBackPressed()
    {
        CrashlyticsLogger.logDebug2("onBackPressed");
        // super is not called, so the default behaviour of finishing this activity does not run;
        // gotoHomePage decides the navigation.
        gotoHomePage();
    }

    @Override
    public void onRetry()
    {
        CrashlyticsLogger.logDebug2("onRetry");
        super.onRetry();

        // mWebViewFragment is null before onPostCreate adds it, after onDestroy, or when tablet
        // toolbar setup returned early; in those cases an error view is shown instead of a reload.
        if (mWebViewFragment != null)
        {
            mWebViewFragment.loadData();
        }
        else
        {
            showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "Fragment missing");
        }
    }

    @Override
    public final void launchVideo(String videoId)
    {
        CrashlyticsLogger.logDebug2(String.format("launchVideo ( %s )", videoId));
        String videoDetailsHref = null;
        ContentFetcher client = new ContentFetcher();

        // The video URL comes from the front-door link published under VIDEO_WITH_ID, and every
        // "{videoId}" token in it is replaced. For example, videoId "123" turns ".../{videoId}"
        // into ".../123". An empty or null id, or a missing link, leaves videoDetailsHref null and
        // leads to the Invalid Video error below.
        if (!TextUtils.isEmpty(videoId))
        {
            String href = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.VIDEO_WITH_ID);
            if (href != null)
            {
                videoDetailsHref = href.replace("{videoId}", videoId);
            }
        }

        if (videoDetailsHref != null)
        {
            // The loader is shown before the asynchronous fetch, and the callbacks below handle
            // the outcome.
            showLoaderView();
            client.getSingleVideoByHref2(this, videoDetailsHref, new TaskCallback()
            {
                @Override
                public void onSuccess(Object result)
                {
                    // The success result is cast straight to Video, so the fetch must deliver a
                    // Video here.
                    Video video = (Video) result;
                    CrashlyticsLogger.logDebug2("IContentFactoryListener: " + String.format("launchVideo, video.getPlayLinkHref(): ( %s )", video.getPlayLinkHref()));

                    // The roadblock origin is recorded on both the player view model and the video
                    // object before the player page opens.
                    VodVideoPlayerViewModel vodVideoPlayerViewModel = new VodVideoPlayerViewModel(video, true, VodVideoPlayerViewModel.UpNextType.MOREEPISODES);
                    vodVideoPlayerViewModel.setIsRoadBlockInitiated(true);
                    vodVideoPlayerViewModel.setFinishAfterStart(false);
                    video.setIsRoadBlockInitiated(true);
                    gotoVideoPlayerPage(vodVideoPlayerViewModel);
                }

                @Override
                public void onError(Exception e)
                {
                    CrashlyticsLogger.recordException(e);

                    // An invalidated session goes to onSessionInvalidated; any other failure shows
                    // the generic Invalid Video error.
                    if (e instanceof SessionInvalidatedException)
                    {
                        onSessionInvalidated();
                    }
                    else
                    {
                        showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "Invalid Video");
                    }
                }

                @Override
                public void onCancelled()
                {
                    CrashlyticsLogger.logDebug2("IContentFactoryListener: onCancelled");
                }
            });
        }
        else
        {
            showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "Invalid Video");
        }
    }
}
