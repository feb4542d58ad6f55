/*
 * Base for the app's screens. It wraps each subclass layout in a shared frame holding a progress
 * bar and an error page, and switches among content, loader and error states. Lifecycle hooks
 * register a connectivity receiver, compare the entitlement token captured at pause with the live
 * one at resume, and drive in-app messaging, comScore foreground events and analytics sessions.
 * Navigation helpers build intents and apply fade or slide transitions. Video playback first
 * passes cellular and entitlement checks, and the pending video is parked as an extra on this
 * activity's own intent while sign-in or settings runs, so onActivityResult can re-fetch it and
 * continue. A backend session invalidation is answered with a silent token refresh, an embedded
 * sign-in web view, or finishing the activity.
 */
package com.veltavo.discoverygo.activities;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.appboy.Appboy;
import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.comscore.analytics.comScore;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.genres.GenreShowsActivity;
import com.veltavo.discoverygo.activities.genres.GenresActivity;
import com.veltavo.discoverygo.activities.home.HomePhoneActivity;
import com.veltavo.discoverygo.activities.home.HomeTabletActivity;
import com.veltavo.discoverygo.activities.videoplayer.BaseVideoPlayerActivity;
import com.veltavo.discoverygo.activities.videoplayer.live.LiveVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.activities.videoplayer.live.LiveVideoPlayerTabletActivity;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerTabletActivity;
import com.veltavo.discoverygo.api.ErrorMessageProvider;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.api.ContentFetcher;
import com.veltavo.discoverygo.api.SettingsManager;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.chromecast.ChromecastControllerActivity;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.controls.intents.ManualIntentFactory;
import com.veltavo.discoverygo.controls.requests.AccessToken;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.controls.views.AuthWebViewClient;
import com.veltavo.discoverygo.controls.views.ErrorView;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.auth.NetworkUtils;
import com.veltavo.discoverygo.auth.RequestManager;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.tracking.AppboyInAppMessageListener;
import com.veltavo.discoverygo.tracking.ComScoreTracker;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.BitmapUtils;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DeviceUtils;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.AffiliateErrors;
import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.GAuthResponse;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.Manual;
import com.veltavo.discoverygo.models.api.Message;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.discoverygo.models.views.videoplayer.LiveVideoPlayerViewModel;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.models.enums.TypeEnum;
import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 * Class used to setup common controls / loading / error pages.
 */
public abstract class BaseActivity extends ChromecastControllerActivity {

    /**
     * Key under which the pending video model is stored on getIntent() while sign-in (request code
     * 1) or settings (request code 2) is open; onActivityResult reads it back and removes it
     * before re-fetching the video.
     */
    public static final String EXTRA_VIDEO_TO_PLAY   = "video_to_play";
    /**
     * Tag built from the runtime subclass name, so each concrete activity gets its own tag,
     * shortened through truncateTag.
     */
    private final String TAG                          = CrashlyticsLogger.truncateTag(getClass().getSimpleName());

    /**
     * Views of the affiliate action item, found in createMenuForAffiliate; they stay null until a
     * subclass builds that menu, which is why prepareMenuWithAffiliate checks the image view
     * first.
     */
    protected TextView mDividerCharacter;
    protected TextView mAffiliateTextView;
    protected ImageView mAffiliateImageView;
    /**
     * Logo URL of the signed-in affiliate; it is only overwritten when an affiliate is present, so
     * it can keep an older value, but it is read only in the signed-in branch.
     */
    protected String mAffiliateImageUrl;
    /**
     * Re-read from SignedInAffiliateManager on every prepareMenuWithAffiliate call, which onResume
     * makes each time the screen returns.
     */
    protected Affiliate mSignedInAffiliate;
    /**
     * Fetcher that reloads the pending video after sign-in or settings returns; onDestroy calls
     * cancelRequests on it so its requests stop with the activity.
     */
    ContentFetcher mVideoToPlayAfterSignInTask;

    /**
     * Set by onSessionInvalidated and cleared once a new token is stored; while set,
     * onSessionInvalidated ignores repeat calls, and onPause calls refreshSession to log the user
     * out if they leave without signing in.
     */
    boolean mSigninRequired = false;
    /**
     * Created only in the direct sign-in branch of onSessionInvalidated; the auth callbacks stop
     * it from loading once a token arrives or fails.
     */
    private WebView mSignInWebView;

    /**
     * Set in onDestroy before the framework teardown so isActivityDestroyed reports true from that
     * point on.
     */
    private boolean mActivityIsDestroyed = false;
    /**
     * Snapshot of the entitlement access token, taken in onCreate and onPause and compared with
     * AuthManager's live token in onResume.
     */
    private String mCurrentEntitlementToken;
    /**
     * Sticky flag: once set to true it cannot return to false (see setIsDeeplinked); dialogs and
     * result handling use it to finish the screen instead of staying on it.
     */
    private boolean mIsDeeplinked;

    /**
     * Cached by both getToolbar and getRoadBlockToolbar; each skips its setup when this is
     * non-null, so whichever runs first decides the navigation icon.
     */
    protected Toolbar mToolbar;
    /**
     * Created in setContentView(int); the show*View methods use it, so they depend on that call
     * having run.
     */
    private ErrorView mErrorPageView;
    /**
     * Built in onCreate, registered with mIntentReceiver in onResume and unregistered in onPause.
     */
    protected IntentFilter mConnectivityIntentFilter;

    /**
     * Found in setContentView(int); null before that, which showLoaderView, showContentView and
     * showErrorView guard against by logging and returning.
     */
    private View mContainer;
    private ProgressBar mProgressBar;

    /**
     * Each concrete subclass must supply this check of its incoming bundles; this class itself
     * never calls it.
     */
    protected abstract boolean validateBundles();

    /**
     * Lazily finds the toolbar, themes it and sets the back navigation icon.
     */
    public final Toolbar getToolbar() {
        // findViewById returns null when the layout has no toolbar; setToolbarThemeColors still
        // runs then, and setThemeColors with a null view only colors the status bar.
        if(mToolbar == null) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setToolbarThemeColors(mToolbar);

            if(mToolbar != null) {
                mToolbar.setNavigationIcon(R.drawable.ic_action_back_white);
            }
        }
        return mToolbar;
    }

    /**
     * Casting screens use a close icon on the toolbar; with casting disabled this falls back to
     * getToolbar and its back icon. If getToolbar has already cached the toolbar, the close icon
     * is not applied.
     */
    protected final Toolbar getRoadBlockToolbar() {
        if(!DiscoveryApplication.getInstance().isChromecastEnabled()) {
            return getToolbar();
        }
        if(mToolbar == null) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            setToolbarThemeColors(mToolbar);

            if(mToolbar != null) {
                mToolbar.setNavigationIcon(R.drawable.roadblock_button_close);
            }
        }
        return mToolbar;
    }

    /**
     * Themes the AppBar with the theme accent color unless the app has multiple providers.
     */
    private void setToolbarThemeColors(Toolbar toolbar) {
        // With multiple providers nothing is recolored, so both the toolbar and the status bar
        // keep their layout and theme colors.
        if(!DiscoveryApplication.getInstance().hasMultipleProviders()) {
            setThemeColors(toolbar, ColorHelper.getThemeAccentColor());
        }
    }

    /**
     * Overriding the default method to accept a layout id. The base activity layout is set and the
     * activity layout is inflated within its container layout.
     *
     * @param layoutResID Resource ID to be inflated.
     */
    @Override
    public final void setContentView(int layoutResID) {
        // The shared frame is inflated first, so every screen gets the progress bar, error
        // container and sign-in container around its own layout.
        super.setContentView(R.layout.activity_discovery);

        mProgressBar = (ProgressBar) findViewById(R.id.custom_progressbar);
        mContainer = findViewById(R.id.container_activity_layout);

        ViewGroup parent = (ViewGroup)findViewById(R.id.container_activity_layout);
        // The parent passed to inflate is used only to create layout params, because attachToRoot
        // is false; the view is then added to container_activity_layout, which is the view that
        // showLoaderView and showContentView hide and show.
        parent.addView(getLayoutInflater().inflate(layoutResID, (ViewGroup)findViewById(R.id.container_activity), false));

        // A new ErrorView is built on each call, so calling setContentView(int) again replaces the
        // error page object.
        mErrorPageView = new ErrorView(findViewById(R.id.container_activity_error));
    }

    @Override
    public final void setContentView(View view) {
        // Routes to the two-argument overload, which always throws, so both view-based overloads
        // are rejected.
        setContentView(view, null);
    }

    @Override
    public final void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        // Both view overloads are final and throw, so subclasses must pass a layout id; that is
        // the only path that builds the frame the loader and error methods need.
        throw new RuntimeException("Use setContentView with a layout id instead of an inflated view");
    }

    /**
     * Sets the requested orientation according to the device form.
     */
    protected void initOrientationSettings() {

        // Phone returns and Tablet breaks, which has the same effect; any other device form leaves
        // the requested orientation unchanged.
        switch (getDeviceForm()) {

            // Phone is locked to portrait.
            case Phone:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                return;
            // Tablet is locked to landscape.
            case Tablet:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the user to the splash screen if the app has not been initialized yet.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initOrientationSettings();

        // When the app is not initialized, the splash screen is started and this activity is
        // finished, but the rest of onCreate still runs, so the filter and token snapshot are set
        // up anyway.
        if (!(this instanceof SplashActivity) && !DiscoveryApplication.getInstance().mIsSplashInitialized) {

            startActivity(ActivityIntents.getSplashIntent(this));
            finish();
        }

        // Filter for connectivity change broadcasts, consumed by mIntentReceiver, which re-runs
        // checkNetworkConnection.
        mConnectivityIntentFilter = new IntentFilter();
        mConnectivityIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The first snapshot, so the first onResume compares against the token as it was at
        // creation.
        updateCurrentEntitlementToken();
        // The flag starts false and is sticky, so this leaves a fresh instance un-deeplinked; only
        // a later call with true changes it.
        setIsDeeplinked(false);
    }

    @Override
    public void onDestroy() {

        // Pending post-sign-in fetches are cancelled before the destroyed flag is set and the
        // framework tears the activity down.
        if (mVideoToPlayAfterSignInTask != null) {

            mVideoToPlayAfterSignInTask.cancelRequests();
        }

        mActivityIsDestroyed = true;

        super.onDestroy();
    }

    public boolean isActivityDestroyed() {

        return mActivityIsDestroyed;
    }

    @Override
    public boolean isChromecastIconAvailable() {

        // The cast icon is offered on every screen derived from this class unless a subclass
        // overrides it.
        return true;
    }

    @Override
    public boolean isChromecastMenuItemEnabled() {

        // The cast menu item is enabled only on phones; tablets get false.
        return getDeviceForm() == DeviceForm.Phone;
    }

    @Override
    public void startActivity(Intent intent) {
        // Every one-argument startActivity call on this activity gets the fade transition through
        // the three-argument overload.
        this.startActivity(intent, R.anim.fade_in, R.anim.fade_out);
    }

    public void startActivity(Intent intent, int animationIn, int animationOut) {
        super.startActivity(intent);
        // overridePendingTransition has to follow startActivity or finish to apply to that
        // transition, which is why it runs right after the super call.
        this.overridePendingTransition(animationIn, animationOut);
    }

    @Override
    public void finish() {
        // Every plain finish() call uses the fade-in and fade-out pair.
        this.finish(R.anim.fade_in, R.anim.fade_out);
    }

    public void finish(int animationIn, int animationOut) {
        super.finish();
        this.overridePendingTransition(animationIn, animationOut);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and unregistered in onPause, so the receiver is active only while the
        // screen is in the foreground.
        this.registerReceiver(mIntentReceiver, mConnectivityIntentFilter);

        // comScore foreground and background events are sent only while a streaming tag exists.
        if (ComScoreTracker.getInstance().mStreamingTag != null) {
            comScore.onEnterForeground();
        }

        // The token comparison runs only when online; when offline, checkNetworkConnection has
        // already shown the tracked network error page.
        if(checkNetworkConnection(this)) {
            AccessToken token = AuthManager.getInstance().mEntitlementToken;

            // Example: the snapshot from onPause is "abc" and the live token is now "xyz", so
            // onAuthenticationChanged runs. If both are null, which happens when signed out at
            // pause and at resume, the first test is true, so the callback also runs on each
            // online resume while signed out.
            if(getCurrentEntitlementToken() == null || token == null || !getCurrentEntitlementToken().equals(token.getAccessToken())) {
                CrashlyticsLogger.logError("onResume: Authentication Changed");
                this.onAuthenticationChanged();
            }
        }

        // In-app message registration waits until splash initialization; the video player flag is
        // refreshed on each resume so the listener knows whether a player is in front.
        if(DiscoveryApplication.getInstance().mIsSplashInitialized) {

            if (AppboyInAppMessageListener.getInstance().mEnabled) {
                AppboyInAppMessageManager.getInstance().registerInAppMessageManager(this);
            }

            if (this instanceof BaseVideoPlayerActivity) {
                AppboyInAppMessageListener.getInstance().isVideoPlayerActivity = true;
            } else {
                AppboyInAppMessageListener.getInstance().isVideoPlayerActivity = false;
            }
        }

        // Re-read on each resume, so the affiliate logo or name reflects a sign-in or sign-out
        // made on another screen.
        prepareMenuWithAffiliate();
    }

    @Override
    public void onPause() {
        super.onPause();

        this.unregisterReceiver(mIntentReceiver);

        if (ComScoreTracker.getInstance().mStreamingTag != null) {
            comScore.onExitForeground();
        }

        // Captured here so the next onResume can detect a token change made while this screen was
        // hidden.
        updateCurrentEntitlementToken();

        if (AppboyInAppMessageListener.getInstance().mEnabled) {
            AppboyInAppMessageManager.getInstance().unregisterInAppMessageManager(this);
        }

        // The session was invalidated and the user left without completing sign-in, so
        // refreshSession is called; the listener only logs its result.
        if (mSigninRequired) {
            AuthManager.getInstance().refreshSession(BaseActivity.this, new SignedInAffiliateManager.LogoutListener() {
                @Override
                public void onResult(boolean isSuccessful) {
                    CrashlyticsLogger.logDebug2("Logged user out because they didn't sign in when the session was invalidated");
                }
            });
        }

        // The event tracker is released on every pause.
        MediaAnalytics.releaseDiscoveryEventTracker();
    }

    /**
     * Whether this activity has been marked as deep-linked.
     */
    public boolean isDeeplinked() {
        return mIsDeeplinked;
    }

    /**
     * Once the activity has been marked as deep-linked, it stays so; later calls are ignored.
     */
    public void setIsDeeplinked(boolean isDeeplinked) {
        if(mIsDeeplinked) {
            // don't ever change this once it's been set
            return;
        }

        // Reached only while the flag is still false, so the only effective change is false to
        // true.
        mIsDeeplinked = isDeeplinked;
    }

    private void updateCurrentEntitlementToken() {
        AccessToken token = AuthManager.getInstance().mEntitlementToken;
        // Null-safe: with no token object the snapshot becomes null instead of throwing.
        mCurrentEntitlementToken = token != null ? token.getAccessToken() : null;
    }

    public String getCurrentEntitlementToken() {
        return this.mCurrentEntitlementToken;
    }

    /**
     * A method to be overridden by children interested in knowing when the auth token has changed.
     *
     * Call super first to update your auth token reference.
     */
    public void onAuthenticationChanged() {
        // The old snapshot is kept only to log whether a token was present before and after the
        // change; the token values themselves are never logged.
        String oldToken = mCurrentEntitlementToken;
        updateCurrentEntitlementToken();

        CrashlyticsLogger.logError(String.format("onAuthenticationChanged - Old token present: %s", oldToken != null));
        CrashlyticsLogger.logError(String.format("onAuthenticationChanged - New token present: %s", mCurrentEntitlementToken != null));
    }

    /**
     * @return Form factor of the current device.
     */
    public DeviceForm getDeviceForm() {
        // Evaluated on every call instead of being cached.
        return DeviceUtils.getDeviceForm(BaseActivity.this);
    }

    protected void setThemeColors(int primaryColor) {
        // Passing no view recolors only the status bar.
        setThemeColors(null, primaryColor);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void setThemeColors(final View toolbarView, int primaryColor) {
        // The status bar shade is the primary color blended with black at ratio 0.8 through
        // ColorHelper; it is replaced below when the toolbar is transparent.
        int primaryColorDark = ColorHelper.blendColors(primaryColor, Color.BLACK, 0.8f);
        if (toolbarView != null) {
            toolbarView.setBackgroundColor(primaryColor);

            // For transparent toolbars, the background just set is cleared again and the status
            // bar takes the fixed status_bar_color resource instead of the blended shade.
            if (isToolBarTransparent()) {
                primaryColorDark = ContextCompat.getColor(this, R.color.status_bar_color);
                toolbarView.setBackground(ContextCompat.getDrawable(this, android.R.color.transparent));
            }
        }
        // The status bar color can be set only on Lollipop and later; older versions get only the
        // toolbar background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(primaryColorDark);
        }
    }

    /**
     * Override hook; subclasses return true to get a transparent toolbar from setThemeColors.
     */
    protected boolean isToolBarTransparent() {
        return false;
    }

    /**
     * Besides returning the result, going offline shows the tracked network error page and stops
     * the Nielsen session. The return value gates the token check in onResume and the retry
     * button.
     */
    protected boolean checkNetworkConnection(Context context) {
        if(!NetworkUtils.isConnected(context)) {
            // Going back online does not hide this page; it stays until the user presses Retry,
            // which reruns the check and then calls onRetry.
            showAndTrackErrorView(ErrorCode.NETWORK_CONNECTION_ERROR, null);

            MediaAnalytics.stopNielsenSession();

            return false;
        }

        return true;
    }

    protected final void showLoaderView() {
        if (mContainer == null || mProgressBar == null) {
            CrashlyticsLogger.logWarning("Could not show loader: layouts appear to be null!");
            return;
        }

        // INVISIBLE, unlike GONE, keeps the content's layout space, so the content reappears at
        // the same size when shown again.
        mContainer.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        // mErrorPageView is not null-checked, but it is created in the same setContentView(int)
        // call as the two views checked above.
        mErrorPageView.hide();
    }

    protected final void showContentView() {
        if (mContainer == null || mProgressBar == null) {
            CrashlyticsLogger.logWarning("Could not show content: layouts appear to be null!");
            return;
        }

        mContainer.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mErrorPageView.hide();
    }

    public final void showErrorView(ErrorCode errorCode) {
        showErrorView(errorCode, null);
    }

    public final void showErrorView(ErrorCode errorCode, String failedUrl) {
        showErrorView(errorCode, failedUrl, null);
    }

    public final void showAndTrackErrorView(ErrorCode errorCode) {
        showAndTrackErrorView(errorCode, null, null, null);
    }

    public final void showAndTrackErrorView(ErrorCode errorCode, String failedUrl) {
        showAndTrackErrorView(errorCode, failedUrl, null, null);
    }

    public final void showAndTrackErrorView(ErrorCode errorCode, String failedUrl, String detailedErrorMessage) {
        showAndTrackErrorView(errorCode, failedUrl, null, detailedErrorMessage);
    }

    public final void showAndTrackErrorView(ErrorCode errorCode, String failedUrl, Map<String, String> additionalErrorDetails, String detailedErrorMessage) {
        // Tracking runs before display, so the analytics event is still sent when showErrorView
        // returns early because the layout is missing.
        trackError(errorCode, detailedErrorMessage);
        showErrorView(errorCode, failedUrl, additionalErrorDetails);
    }

    public void trackError(ErrorCode errorCode) {
        trackError(errorCode, null);
    }

    public void trackError(ErrorCode errorCode, String detailedErrorMessage) {
        // The message model is looked up by error code; the detailed text becomes its analytics
        // label, and the analytics code and label are copied into the error event.
        Message errorMessage = ErrorMessageProvider.getRequests().getErrorMessage(this, errorCode);
        errorMessage.setErrorAnalyticLabel(detailedErrorMessage);
        String errorType = errorMessage.getErrorAnalyticCode();
        String errorLabel = errorMessage.getErrorAnalyticLabel();

        MediaAnalytics.ErrorInfo info = new MediaAnalytics.ErrorInfo();
        info.errorType = errorType;
        info.errorContext = errorLabel;
        MediaAnalytics.sendErrorEvent(this, info);
    }

    /**
     * Shows the error page for a code and failed URL; only the STREAM_FORBIDDEN_ERROR path reads
     * additionalErrorDetails.
     */
    public final void showErrorView(final ErrorCode errorCode, final String failedUrl, final Map<String, String> additionalErrorDetails) {
        if (mContainer == null || mProgressBar == null) {
            CrashlyticsLogger.logWarning("Could not show error: layouts appear to be null!");
            return;
        }

        // String.valueOf turns a missing URL into the text "null", so every call records a
        // throwable, even without a URL.
        CrashlyticsLogger.recordException(new Throwable("error view: ".concat(String.valueOf(failedUrl))));

        final String failedUrlToPassToRunable = failedUrl;

        // Posted to the UI thread so network callbacks on other threads can call this; the null
        // check above runs on the calling thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContainer.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);

                Message errorMessage = ErrorMessageProvider.getRequests().getErrorMessage(BaseActivity.this, errorCode);
                final String message = errorMessage.getErrorMessage();
                String button1Text = null;
                String button2Text = null;

                View.OnClickListener button1Listener = null;
                View.OnClickListener button2Listener = null;

                // MINIMUM_VERSION_ERROR gets an install button, STREAM_FORBIDDEN_ERROR gets
                // more-info and go-back buttons, and every other code gets a retry button.
                switch (errorCode) {
                    case MINIMUM_VERSION_ERROR:
                        // {0} should be replaced with the app name.
                        String inflatedHtml = message.replace("{0}", getString(R.string.app_name));

                        // The install button opens the download URL from the current settings
                        // through a URL intent.
                        button1Text = getString(R.string.error_button_install);
                        button1Listener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startActivity(ManualIntentFactory.getUrlIntent(SettingsManager.getRequests().mSettings.getDownloadUrl()));
                            }
                        };

                        mErrorPageView.showUnknownError().setErrorType(errorCode).setMessage(inflatedHtml).setDetailedMessage(failedUrlToPassToRunable)
                                .setButton1(button1Text, button1Listener).show();
                        break;
                    case STREAM_FORBIDDEN_ERROR:
                        // For example, an affiliate named "X" turns "{0}" in the message into "X";
                        // when no affiliate is signed in, the placeholder becomes an empty string.
                        final Affiliate affiliate = SignedInAffiliateManager.getRequests().getSignedInAffiliate(BaseActivity.this);

                        // {0} should be replaced with the current affiliate.
                        inflatedHtml = message.replace("{0}", (affiliate == null) ? "" : affiliate.getName());

                        button1Text = getString(R.string.error_more_info);
                        // Callers that raise this code must pass a non-null details map, because
                        // this handler reads from it directly; a missing asset-id or network-code
                        // key gives null, which is passed on to getAffiliateErrorMessage.
                        button1Listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AuthManager.getInstance().fetchAffiliateErrors(new AuthManager.AffiliateErrorsListener() {
                                    @Override
                                    public void onAffiliateErrors(AffiliateErrors errors) {
                                        String assetIdErrorKey = getApplicationContext().getString(R.string.error_details_key_asset_id);
                                        String networkErrorKey = getApplicationContext().getString(R.string.error_details_key_network_code);

                                        String assetId = additionalErrorDetails.containsKey(assetIdErrorKey) ? additionalErrorDetails.get(assetIdErrorKey) : null;

                                        String networkCode = additionalErrorDetails.containsKey(networkErrorKey) ? additionalErrorDetails.get(networkErrorKey) : null;

                                        final String msgToPassToRunnable = AuthManager.getInstance().getAffiliateErrorMessage(errors, assetId, networkCode);

                                        CrashlyticsLogger.logInfo2("showing more details: " + msgToPassToRunnable);
                                        // The fetched explanation is applied on the UI thread,
                                        // since the affiliate-errors callback is not assumed to
                                        // run there.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mErrorPageView.setMoreDetailsMessage(msgToPassToRunnable);
                                            }
                                        });
                                    }
                                });
                            }
                        };
                        // The go-back button hides the error page and finishes the activity.
                        button2Text = "Go Back";
                        button2Listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mErrorPageView.hide();
                                finish();
                            }
                        };

                        mErrorPageView.showUnknownError().setErrorType(errorCode).setMessage(inflatedHtml).setDetailedMessage(failedUrlToPassToRunable)
                                .setButton1(button1Text, button1Listener).setButton2(button2Text, button2Listener).show();
                        break;
                    default:
                        // Retry goes through onRetryButtonClicked, which checks connectivity
                        // before calling the overridable onRetry.
                        button1Text = getString(R.string.error_button_retry);
                        button1Listener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                BaseActivity.this.onRetryButtonClicked();
                            }
                        };

                        mErrorPageView.showUnknownError().setErrorType(errorCode).setMessage(message).setDetailedMessage(failedUrlToPassToRunable)
                                .setButton1(button1Text, button1Listener).show();
                }
            }
        });
    }

    public void gotoHomePage() {

        // Child index 0 selects the first child of the home screen.
        this.gotoHomePage(0);
    }

    protected void gotoHomePage(int childIndex) {

        this.startActivity(ActivityIntents.getHomeIntent(this, childIndex));
    }

    /**
     * Requires a phone or tablet form, since only those two cases create an intent. Extras select
     * the shows tab (1) and the requested all-shows child.
     */
    protected void gotoHomeAllShowsPage(int childIndex) {
        Intent intent = null;
        switch (DeviceUtils.getDeviceForm(this)) {
            case Phone:
                intent = new Intent(this, HomePhoneActivity.class);
                break;
            case Tablet:
                intent = new Intent(BaseActivity.this, HomeTabletActivity.class);
                break;
            default:
                break;
        }
        intent.putExtra("shows_tab", 1);
        intent.putExtra("all_shows_tab_index", childIndex);

        startActivity(intent);
    }

    protected void gotoGenreShowsPage(String genreHref) {
        // The genre is passed by href, not by object; the page slides in from the left.
        Bundle bundle = new Bundle();
        bundle.putString("genre_href", genreHref);

        Intent genresIntent = new Intent(this, GenreShowsActivity.class);
        genresIntent.putExtras(bundle);

        this.startActivity(genresIntent, R.anim.pull_in_left, R.anim.push_out_right);
    }

    protected void gotoGenresPage() {
        this.startActivity(new Intent(this, GenresActivity.class), R.anim.pull_in_left, R.anim.push_out_right);
    }

    protected void gotoShowPage(Show show) {

        // The show page href is derived from the SHOW_PAGE link, the clips href comes from the
        // CLIPS link, and no logo href is passed.
        this.gotoShowPage(show.getShowPageHref(show.getLinksHref(RelEnum.SHOW_PAGE)), show.getId(), null, show.getLinksHref(RelEnum.CLIPS));
    }

    protected void gotoShowPage(String showHref, String showId, String logoHref, String clipsHref) {
        this.startActivity(ActivityIntents.getShowIntent(this, showHref, showId, logoHref, clipsHref), R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * Routing: a null model shows a toast. A playable model on cellular shows the disabled dialog
     * when cellular streaming is off, or the one-time notice when it hasn't been shown yet;
     * otherwise, including on Wi-Fi, the player starts. A non-playable model goes to the
     * entitlement path.
     */
    public void gotoVideoPlayerPage(final IVideoPlayerViewModel videoToPlay) {
        if (videoToPlay == null) {
            Toast.makeText(this, "Video not available", Toast.LENGTH_SHORT).show();
        } else {
            if (videoToPlay.isPlayable()) {
                if (!AppPreferences.isStreamingOverCellularEnabled(this) && NetworkUtils.isOnCellular(this)) {
                    showStreamingOverCellularDisabledErrorMessage(videoToPlay);
                } else if (!AppPreferences.isStreamingOverCellularMessageShown(this) && NetworkUtils.isOnCellular(this)) {
                    showStreamingOverCellularEnabledMessage(videoToPlay);
                } else {
                    startVideoPlayerPage(videoToPlay);
                }
            } else {
                showNonPlayableVideoErrorMessage(videoToPlay);
            }
        }
    }

    /**
     * The model is cast to the live or VOD type according to isLiveVideo, and the phone or tablet
     * player class is picked from the device form; any other form leaves the intent null.
     */
    private void startVideoPlayerPage(final IVideoPlayerViewModel videoToPlay) {
        Intent videoIntent = null;
        if (videoToPlay.isLiveVideo()) {
            LiveVideoPlayerViewModel viewModel = (LiveVideoPlayerViewModel) videoToPlay;
            switch (DeviceUtils.getDeviceForm(this)) {
                case Phone:
                    videoIntent = new Intent(this, LiveVideoPlayerPhoneActivity.class);
                    break;
                case Tablet:
                    videoIntent = new Intent(BaseActivity.this, LiveVideoPlayerTabletActivity.class);
                    break;
            }
            videoIntent.putExtra("video_player_view_model", viewModel);
        } else {
            VodVideoPlayerViewModel viewModel = (VodVideoPlayerViewModel) videoToPlay;
            switch (DeviceUtils.getDeviceForm(this)) {
                case Phone:
                    videoIntent = new Intent(this, VodVideoPlayerPhoneActivity.class);
                    break;
                case Tablet:
                    videoIntent = new Intent(BaseActivity.this, VodVideoPlayerTabletActivity.class);
                    break;
            }

            if (viewModel.getContentModel() != null && viewModel.getContentModel() instanceof Video) {
                // Also pass the video itself as a JSON string
                Bundle b = new Bundle();
                // The VOD player receives the video as JSON, in addition to the parcelable view
                // model, only when the content model is a Video.
                b.putString("video_object", ((Video)viewModel.getContentModel()).toJson());
                videoIntent.putExtras(b);
            }

            videoIntent.putExtra("video_player_view_model", viewModel);
            // CLEAR_TOP makes an existing VOD player in the task come back with the activities
            // above it closed, instead of a new player being stacked on top.
            videoIntent.setFlags(videoIntent.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        startActivity(videoIntent, R.anim.pull_in_left, R.anim.push_out_right);

        // Screens that only launch playback ask to be finished once the player has started.
        if (videoToPlay.isFinishAfterStart()) {
            finish();
        }
    }

    /**
     * The video is parked on this activity's own intent so onActivityResult can find it; request
     * code 1 marks a return from sign-in, and the roadblock flag is passed only when casting is
     * enabled.
     */
    private void gotoVideoPlayerPageWithSignIn(final IVideoPlayerViewModel videoToPlay) {
        final Intent signIn = ActivityIntents.getSignInIntent(BaseActivity.this);
        getIntent().putExtra(EXTRA_VIDEO_TO_PLAY, videoToPlay);
        if (DiscoveryApplication.getInstance().isChromecastEnabled()) {
            signIn.putExtra("is_roadblock_initiated", videoToPlay.isRoadBlockInitiated());
        }
        signIn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(signIn, 1);
    }

    protected void gotoVideoPlayerPageAfterSignIn(final IVideoPlayerViewModel videoToPlay) {
        // Posted with a 1000 ms delay through a Handler bound to the calling thread's looper; the
        // runnable clears finishAfterStart so the relaunched player does not finish this screen a
        // second time.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                videoToPlay.setFinishAfterStart(false);
                gotoVideoPlayerPage(videoToPlay);
                showContentView();
            }
        }, 1000);
        // This check runs before the delayed runnable, so it reads finishAfterStart as it was
        // passed in. Roadblock-initiated casting videos keep this screen alive.
        if (DiscoveryApplication.getInstance().isChromecastEnabled() && videoToPlay.isRoadBlockInitiated()) {
            return;
        } else if (videoToPlay.isFinishAfterStart()) {
            finish();
        }
    }

    protected void gotoWebViewActivity(String url) {
        // Generic web page with no affiliate name.
        gotoWebViewActivity(url, WebViewActivity.PageType.GENERIC, null);
    }

    protected void gotoWebViewActivity(String url, WebViewActivity.PageType pageType, String affiliateName) {
        startActivity(ActivityIntents.getWebViewIntent(this, pageType, url, affiliateName), R.anim.pull_in_left, R.anim.push_out_right);
    }

    protected void gotoRoadBlockWebViewActivity(boolean refresh) {
        Intent intent;

        // Loads the base roadblock URL when a refresh is asked for or no current URL is stored;
        // otherwise the stored URL is rebuilt, so the user returns to the roadblock page they were
        // on.
        if (refresh || Strings.isNullOrEmpty(DiscoveryApplication.getInstance().roadBlockWebViewCurrentUrl)) {
            intent = ActivityIntents.getRoadBlockWebViewIntent(this, DiscoveryApplication.getInstance().getRoadBlockWebViewUrl());
            CrashlyticsLogger.logInfo2("gotoRoadBlockWebViewActivity URL: " + DiscoveryApplication.getInstance().getRoadBlockWebViewUrl());
        } else {
            intent = ActivityIntents.getRoadBlockWebViewIntent(this, DiscoveryApplication.getInstance().buildRoadBlockWebViewUrl(DiscoveryApplication.getInstance().roadBlockWebViewCurrentUrl));
            CrashlyticsLogger.logInfo2("gotoRoadBlockWebViewActivity URL: " + DiscoveryApplication.getInstance().buildRoadBlockWebViewUrl(DiscoveryApplication.getInstance().roadBlockWebViewCurrentUrl));
        }

        startActivity(intent);
    }

    /**
     * With no signed-in provider, the user is sent to sign in with the video pending. With a
     * provider, an unauthorized-network dialog is shown: OK finishes only deep-linked screens, and
     * More Details fetches affiliate errors and reopens the dialog with the explanation appended.
     */
    public void showNonPlayableVideoErrorMessage(final IVideoPlayerViewModel videoToPlay) {

        Affiliate provider = SignedInAffiliateManager.getRequests().getSignedInAffiliate(this);
        final String networkCode = videoToPlay.getPrimaryNetworkCode();

        if (provider == null) {
            gotoVideoPlayerPageWithSignIn(videoToPlay);
        } else {
            Message errorPage = ErrorMessageProvider.getRequests().getErrorMessage(this, ErrorCode.UNNAUTHORIZED_NETWORK_ERROR);
            String networkName = videoToPlay != null ? getContentNetworkName(videoToPlay) : "";
            String message = "";
            if (errorPage.getErrorMessage() != null){
                // The first content network's name replaces "{0}"; when the error message text is
                // null, an empty message is shown.
                message = errorPage.getErrorMessage().replace("{0}", networkName);
            }
            final String title = getString(R.string.error_unauthorized_title);
            final String message1 = message;
            showMessageDialog(message, title, getString(android.R.string.ok), getString(R.string.more_details), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (isDeeplinked()) {
                        finish();
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AuthManager.getInstance().fetchAffiliateErrors(new AuthManager.AffiliateErrorsListener() {
                        @Override
                        public void onAffiliateErrors(AffiliateErrors errors) {
                            String showId = videoToPlay.getId();

                            final String detailedMessage = AuthManager.getInstance().getAffiliateErrorMessage(errors, showId, networkCode);
                            CrashlyticsLogger.logInfo2("Detailed affiliate error: " + detailedMessage);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // For example, base text "A" and detail "B" give "A", a blank
                                    // line, then "B", shown in a single-button dialog.
                                    String message = message1 + "\n\n" + detailedMessage;

                                    showMessageDialog(message,
                                            title,
                                            "OK",
                                            null,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    if (isDeeplinked()) {
                                                        finish();
                                                    }
                                                }
                                            }, null);
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * Uses the first content network only; an empty or null network list, or a null name, yields
     * an empty string.
     */
    private String getContentNetworkName(IVideoPlayerViewModel videoToPlay) {
        Network network = null;
        String name = "";

        if (videoToPlay.getContent().getContentNetworks() != null && !videoToPlay.getContent().getContentNetworks().isEmpty()) {
            network = (Network) videoToPlay.getContent().getContentNetworks().get(0);
        }

        if (network != null) {
            name = network.getName();
        }

        if (name == null) {
            return "";
        } else {
            return name;
        }
    }

    /**
     * OK closes deep-linked screens and, for roadblock-initiated casting videos, returns to the
     * roadblock page. Settings parks the video and opens settings with request code 2, so
     * onActivityResult can resume playback.
     */
    private void showStreamingOverCellularDisabledErrorMessage(final IVideoPlayerViewModel videoToPlay) {
        final String title = null;
        showMessageDialog(ErrorMessageProvider.getRequests().getErrorMessage(this, ErrorCode.STREAMING_OVER_CELLUAR_DISABLED_ERROR).getErrorMessage(), title, getString(android.R.string.ok),
                getString(R.string.settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isDeeplinked()) {
                            finish();
                        }

                        if (DiscoveryApplication.getInstance().isChromecastEnabled() && videoToPlay.isRoadBlockInitiated()) {
                            gotoRoadBlockWebViewActivity(false);
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final Intent settings = ActivityIntents.getSettingsIntent(BaseActivity.this);
                        getIntent().putExtra(EXTRA_VIDEO_TO_PLAY, videoToPlay);
                        startActivityForResult(settings, 2);
                    }
                });
    }

    /**
     * OK marks the notice as shown, so later plays over cellular skip it, and starts the player
     * directly without rechecking; Cancel behaves like OK in the disabled dialog.
     */
    private void showStreamingOverCellularEnabledMessage(final IVideoPlayerViewModel videoToPlay) {
        final String title = null;
        showMessageDialog(ErrorMessageProvider.getRequests().getErrorMessage(this, ErrorCode.STREAMING_OVER_CELLUAR_ENABLED).getErrorMessage(), title, getString(android.R.string.ok), getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPreferences.markStreamingOverCellularMessageShown(BaseActivity.this);
                        startVideoPlayerPage(videoToPlay);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isDeeplinked()) {
                            finish();
                        }

                        if (DiscoveryApplication.getInstance().isChromecastEnabled() && videoToPlay.isRoadBlockInitiated()) {
                            gotoRoadBlockWebViewActivity(false);
                        }
                    }
                });
    }

    /**
     * A single-button dialog; pressing OK always finishes the screen.
     */
    protected void showGeoBlockErrorMessage(String message) {
        showMessageDialog(message, null,  getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, null);
    }

    /**
     * The dialog cannot be dismissed with back or an outside touch, so one of its buttons must be
     * pressed. The negative button is added only when its text is non-empty, and the AlertDialog
     * style is applied on Lollipop and later.
     */
    public void showMessageDialog(String message, String title, String positiveButtonText, String negativeButtonText, DialogInterface.OnClickListener positiveOnClickListener, DialogInterface.OnClickListener negativeOnClickListener) {
        AlertDialog.Builder adb2;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adb2 = new AlertDialog.Builder(this, R.style.AlertDialog);
        } else {
            adb2 = new AlertDialog.Builder(this);
        }

        if (negativeButtonText != null && negativeButtonText.length() > 0) {
            adb2.setCancelable(false).setTitle(title).setMessage(message).setPositiveButton(positiveButtonText, positiveOnClickListener)
                    .setNegativeButton(negativeButtonText, negativeOnClickListener).show();
        } else {
            adb2.setCancelable(false).setTitle(title).setMessage(message).setPositiveButton(positiveButtonText, positiveOnClickListener).show();
        }
    }

    protected void gotoManualPage(Manual fromManual) {
        // Manuals open as an external URL intent built from their href.
        startActivity(ManualIntentFactory.getUrlIntent(fromManual.getHref()));
    }

    protected void gotoCuratedlistPage(Curatedlist curatedlist) {
        this.gotoCuratedlistPage(curatedlist.getSelfHref());
    }

    /**
     * The curated list is passed by href, and the page slides in from the left.
     */
    protected void gotoCuratedlistPage(String href) {
        Bundle bundle = new Bundle();
        bundle.putString("curatedlist_href", href);

        Intent videoIntent = new Intent(this, CuratedlistActivity.class);
        videoIntent.putExtras(bundle);

        this.startActivity(videoIntent, R.anim.pull_in_left, R.anim.push_out_right);
    }

    protected void gotoSignInPage() {

        this.startActivity(ActivityIntents.getSignInIntent(this));
    }

    /**
     * Any URI string is opened with ACTION_VIEW through the fade-transition startActivity; when no
     * app can handle it, nothing happens.
     */
    protected void launchMarket(String packageToLaunch) {
        try {
            Intent linkIntent = new Intent(Intent.ACTION_VIEW);
            linkIntent.setData(Uri.parse(packageToLaunch));
            startActivity(linkIntent);
        } catch (ActivityNotFoundException e) {
            // no app can open the link; ignore
        }
    }

    /**
     * Dispatch order: a Video or a MYVIDEOS_VIDEO type becomes a VOD model with a more-episodes
     * up-next list, then shows, manuals, genres (by self href) and curated lists; other types
     * produce a toast.
     */
    protected void gotoPageByType(IContentModel content) {
        if (content instanceof Video || content.getTypeEnum() == TypeEnum.MYVIDEOS_VIDEO) {
            gotoVideoPlayerPage(new VodVideoPlayerViewModel(content, false, VodVideoPlayerViewModel.UpNextType.MOREEPISODES));
        } else if (content instanceof Show) {
            gotoShowPage((Show) content);
        } else if (content instanceof Manual) {
            gotoManualPage((Manual) content);
        } else if (content instanceof Genre) {
            gotoGenreShowsPage(content.getSelfHref());
        } else if (content instanceof Curatedlist) {
            gotoCuratedlistPage((Curatedlist) content);
        } else {
            Toast.makeText(this, "Unknown item type: " + (content == null ? "null" : content.getTypeEnum()), Toast.LENGTH_SHORT).show();
        }
    }

    public void onGoBack() {
        // Delegates to the framework back handling.
        onBackPressed();
    }

    public void onExitButtonClicked() {
        // Ends the whole process with status 0, not just this activity.
        System.exit(0);
    }

    private void onRetryButtonClicked() {
        // When still offline, the tracked network error is shown again and onRetry is skipped.
        if(checkNetworkConnection(BaseActivity.this)) {
            onRetry();
        }
    }

    /**
     * Default only reveals the content; subclasses override it to reload their data.
     */
    public void onRetry() {
        showContentView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reads the video parked by gotoVideoPlayerPageWithSignIn or the settings button; a
        // missing extras bundle gives null.
        Bundle b = getIntent().getExtras();
        IVideoPlayerViewModel videoToPlay = b == null ? null : b.getParcelable(EXTRA_VIDEO_TO_PLAY);

        // A deep-linked screen whose child returned without RESULT_OK is finished. A
        // non-deep-linked screen always enters, so a cancelled result ends in the "Invalid
        // resultCode" warning and the screen stays put.
        if (resultCode == RESULT_OK || !isDeeplinked()) {
            // Roadblock-initiated casting videos return to the roadblock page, whatever the result
            // code.
            if (videoToPlay != null && DiscoveryApplication.getInstance().isChromecastEnabled() && videoToPlay.isRoadBlockInitiated()) {
                gotoRoadBlockWebViewActivity(false);
                return;
            }

            if (resultCode == RESULT_OK && videoToPlay != null) {
                // 2: returned from settings, 1: returned from sign in
                if (requestCode == 2 || requestCode == 1) {
                    // The extra is removed first so a later, unrelated result cannot replay this
                    // video.
                    getIntent().removeExtra(EXTRA_VIDEO_TO_PLAY);
                    // A new fetcher is stored in the field so onDestroy can cancel it; the loader
                    // covers the screen until a callback runs.
                    mVideoToPlayAfterSignInTask = new ContentFetcher();
                    showLoaderView();
                    if (videoToPlay.isLiveVideo()) {
                        mVideoToPlayAfterSignInTask.getSingleLiveStreamByHref2(this, videoToPlay.getSelfHref() , new TaskCallback() {

                            @Override
                            public void onSuccess(Object param) {
                                LiveStream stream = (LiveStream) param;
                                // Playability is re-read from the freshly fetched stream, since
                                // sign-in or a settings change may have altered entitlement.
                                videoToPlay.setIsPlayable(stream.isPlayable());
                                gotoVideoPlayerPageAfterSignIn(videoToPlay);
                            }

                            @Override
                            public void onError(Exception exception) {
                                // Failures show the tracked unknown-application error, with the
                                // exception message in the failed-URL slot.
                                showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, exception.getMessage());
                            }

                            @Override
                            public void onCancelled() {
                                // On cancellation a deep-linked screen closes; otherwise the
                                // content hidden by the loader is shown again.
                                if (isDeeplinked()) {
                                    finish();
                                } else {
                                    showContentView();
                                }
                            }
                        });
                    } else {
                        mVideoToPlayAfterSignInTask.getSingleVideoByHref2(this, videoToPlay.getSelfHref(), new TaskCallback() {

                            @Override
                            public void onSuccess(Object param) {
                                Video video = (Video) param;
                                // Same refresh as the live branch, using the fetched Video's
                                // playability.
                                videoToPlay.setIsPlayable(video.isPlayable());
                                gotoVideoPlayerPageAfterSignIn(videoToPlay);
                            }

                            @Override
                            public void onError(Exception exception) {
                                showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, exception.getMessage());
                            }

                            @Override
                            public void onCancelled() {
                                if (isDeeplinked()) {
                                    finish();
                                } else {
                                    showContentView();
                                }
                            }
                        });
                    }

                } else {
                    CrashlyticsLogger.logWarning("Invalid requestCode: " + requestCode);
                }
            } else {
                CrashlyticsLogger.logWarning("Invalid resultCode: " + resultCode + ", or videoToPlay is null");
            }
        } else {
            finish();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // On Android N and later the super call is skipped, so the framework saves no view state
        // for these screens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The analytics session opens only when splash initialization is done and in-app messages
        // are enabled; onStop closes it based on the enabled flag alone.
        if (DiscoveryApplication.getInstance().mIsSplashInitialized && AppboyInAppMessageListener.getInstance().mEnabled) {
            Appboy.getInstance(this).openSession(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (AppboyInAppMessageListener.getInstance().mEnabled) {
            Appboy.getInstance(this).closeSession(this);
        }
    }

    protected void setLogo(Bitmap bitmap) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null || bitmap == null)
            return;

        // Example: a 400x200 bitmap gives round(80 * 200 / 400) = 40, so the logo is scaled to
        // 80x40; the float cast keeps the division from truncating.
        int scaledLogoHeight = Math.round((float) 80.0f * bitmap.getHeight() / bitmap.getWidth());

        // Scale the logo to 80px wide, keeping its aspect ratio.
        bitmap = BitmapUtils.scaleBitmap(this, bitmap, 80, scaledLogoHeight);

        BitmapDrawable logoDrawable = new BitmapDrawable(getResources(), bitmap);
        actionBar.setLogo(logoDrawable);
    }

    protected void setLogo() {
        // Falls back to the first network when none is current; the original-size logo is loaded
        // asynchronously and passed to setLogo(Bitmap).
        Network network = NetworkManager.getRequests().getCurrentNetwork();
        if (network == null) {
            network = NetworkManager.getRequests().getFirstNetwork();
        }
        String logoUrl = network.getLogoImageLink(RelEnum.IMAGE_ORIGINAL);
        ImageLoader.loadBitmap(this, logoUrl, new ImageLoader.ImageLoadCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                setLogo(bitmap);
            }
        });
    }

    protected void imageAffiliateClickHandler(ImageView menuAffiliateImageView) {
        // A click handler is attached only when settings provide an affiliate link; it opens that
        // link in the generic web view.
        final String affiliatesLink = SettingsManager.getRequests().mSettings.getAffiliateLink();
        if (affiliatesLink != null) {
            menuAffiliateImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webViewAffiliateIntent = ActivityIntents.getWebViewIntent(BaseActivity.this, WebViewActivity.PageType.GENERIC, affiliatesLink, null);
                    startActivity(webViewAffiliateIntent, R.anim.pull_in_left, R.anim.push_out_right);
                }
            });
        }
    }

    /**
     * Three outcomes: with no affiliate, both views are hidden; with a logo URL, the logo is
     * loaded and made clickable; otherwise the affiliate name is shown as text.
     */
    protected void prepareMenuWithAffiliate() {
        mSignedInAffiliate = SignedInAffiliateManager.getRequests().getSignedInAffiliate(this);
        if (mSignedInAffiliate != null) {
            mAffiliateImageUrl = mSignedInAffiliate.getLogoWhiteUrl();
        }

        if (mAffiliateImageView != null) {
            if (mSignedInAffiliate == null) {
                mAffiliateImageView.setVisibility(View.GONE);
                mAffiliateTextView.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(mAffiliateImageUrl)) {
                ImageLoader.loadIntoView(this, mAffiliateImageUrl, mAffiliateImageView);
                mAffiliateImageView.setVisibility(View.VISIBLE);
                imageAffiliateClickHandler(mAffiliateImageView);
            } else {
                mAffiliateTextView.setVisibility(View.VISIBLE);
                mAffiliateTextView.setText(mSignedInAffiliate.getName());
            }
        }
    }

    protected void createMenuForAffiliate(Menu menu, boolean isDownloadsMenuItemVisible) {
        // Relies on menu order: item 0 is the downloads item from the menu resource, and item 1 is
        // the affiliate item added here, which CATEGORY_SYSTEM places after the resource's items.
        getMenuInflater().inflate(R.menu.menu_home_activity, menu);
        menu.add(0, 2, Menu.CATEGORY_SYSTEM, "").setActionView(R.layout.menu_affiliate).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        View actionAdapter = menu.getItem(1).getActionView();
        menu.getItem(0).setVisible(isDownloadsMenuItemVisible);
        mAffiliateImageView = (ImageView) actionAdapter.findViewById(R.id.img_affiliate);
        mAffiliateTextView = (TextView) actionAdapter.findViewById(R.id.txt_affiliate);
        mDividerCharacter = (TextView) actionAdapter.findViewById(R.id.txt_separator);
        // The separator starts hidden.
        mDividerCharacter.setVisibility(View.GONE);
    }

    public void onSessionInvalidated() {
        CrashlyticsLogger.logInfo2("Session has been invalidated by the backend");
        // One-shot: further invalidations are ignored until mSigninRequired is cleared by a stored
        // token.
        if (!mSigninRequired) {
            mSigninRequired = true;

            final Affiliate currentAffiliate = SignedInAffiliateManager.getRequests().getSignedInAffiliate(BaseActivity.this);

            // Two specific affiliate names, compared case-insensitively, take the silent
            // refresh-token path; any other signed-in affiliate gets the embedded sign-in page,
            // and with no affiliate the screen finishes.
            if (currentAffiliate != null && ("YouTube TV".equalsIgnoreCase(currentAffiliate.getName()) ||
                                   "Google Fiber".equalsIgnoreCase(currentAffiliate.getName()))) {

                String refreshToken = AppPreferences.getRefreshToken(getApplicationContext());
                // On success, the new refresh token and the entitlement token are stored, the flag
                // is cleared and the activity is recreated on the UI thread. A null response
                // changes nothing, so onPause still calls refreshSession.
                RequestManager.getInstance().addRequest(ApiRequests.refreshAuthToken(getApplicationContext(), refreshToken, new Response.Listener() {

                    @Override
                    public void onResponse(Object result) {
                        GAuthResponse response = (GAuthResponse) result;

                        if (response != null) {

                            AppPreferences.setRefreshToken(getApplicationContext(), response.getRefreshToken());
                            AuthManager.getInstance().setTokenFromResponse(getApplicationContext(), response, currentAffiliate);

                            mSigninRequired = false;

                            BaseActivity.this.runOnUiThread(new Runnable() {
                                public void run() {

                                    recreate();
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // Only an HTTP 410 response forces logout; other errors leave
                        // mSigninRequired set, so onPause handles the logout.
                        if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 410) {

                            forceLogout();
                        }
                    }
                }));


            } else if (currentAffiliate != null) {
                // Clears the manager's signed-in affiliate field before the affiliate's sign-in
                // page is shown.
                SignedInAffiliateManager.getRequests().mSignedInAffiliate = null;
                // Inflated straight into the dedicated sign-in container, which is separate from
                // the content container the loader hides.
                View signInView = getLayoutInflater().inflate(R.layout.fragment_sign_in_webview, (ViewGroup) findViewById(R.id.container_activity_signin));
                signInView.setVisibility(View.VISIBLE);
                mSignInWebView = (WebView) signInView.findViewById(R.id.webView);
                // The web view renders in software and allows scripts and pop-up windows; cookies,
                // including third-party ones on Lollipop and later, are accepted so the
                // affiliate's sign-in flow can keep its session.
                mSignInWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                mSignInWebView.getSettings().setJavaScriptEnabled(true);
                mSignInWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                mSignInWebView.getSettings().setSupportMultipleWindows(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(mSignInWebView, true);
                    mSignInWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                } else {
                    CookieManager.getInstance().setAcceptCookie(true);
                }
                mSignInWebView.setWebViewClient(new AuthWebViewClient(this, currentAffiliate, new AuthManager.AffiliateAuthListener() {
                    @Override
                    public void onTokenReceived(Context c, Affiliate affiliate, String url) {
                        // The token is parsed from the redirect URL, the flag is cleared, and
                        // recreate rebuilds the screen with the new entitlement.
                        AuthManager.getInstance().setTokenFromUrl(BaseActivity.this, url, affiliate);
                        mSigninRequired = false;
                        mSignInWebView.stopLoading();

                        recreate();
                    }

                    @Override
                    public void onTokenFailure() {
                        CrashlyticsLogger.logWarning("Failure to retrieve entitlement token");
                        // this shouldn't happen. Something major went wrong in the auth process.
                        mSignInWebView.stopLoading();
                        // A token failure, and the unexpected sign-in request below, stop loading
                        // and show the tracked affiliate login error, labelled with the affiliate
                        // name.
                        showAndTrackErrorView(ErrorCode.AFFILIATE_LOGIN_ERROR, null, currentAffiliate.getName());
                    }

                    @Override
                    public void onSignInRequested() {
                        CrashlyticsLogger.logWarning("Uhh...we shouldn't get a 410 if the user is in the middle of signing in");
                        mSignInWebView.stopLoading();
                        showAndTrackErrorView(ErrorCode.AFFILIATE_LOGIN_ERROR, null, currentAffiliate.getName());
                    }
                }));
                // The loader hides the content while the authorization page loads.
                showLoaderView();
                String url = AuthManager.getInstance().buildAuthorizationUrl(currentAffiliate.getLinksHref(RelEnum.AUTHORIZE));
                mSignInWebView.loadUrl(url);
                String affiliateName = currentAffiliate.getName();
                // An analytics event records that the direct provider sign-in page was shown, with
                // the affiliate name as an extra field.
                MediaAnalytics.AnalyticsEvent event = new MediaAnalytics.AnalyticsEvent();
                event.context = BaseActivity.this;
                event.eventName = getString(R.string.analytics_t_mso_provider_direct);
                HashMap<String, Object> infoMap = MediaAnalytics.AnalyticsEvent.buildEventInfo(this, new HashMap<String, Object>());
                infoMap.put(getString(R.string.analytics_dlv_mso_name), affiliateName);
                event.eventInfo = infoMap;
                MediaAnalytics.sendAnalyticsEvent(event);
            } else {
                finish();
            }
        }
    }

    /**
     * Sends the 410 screen event, asks AuthManager to refresh the session and recreates the
     * activity on the UI thread once that reports back.
     */
    private void forceLogout() {

        String eventName = getString(R.string.analytics_t_mso_410);
        MediaAnalytics.AnalyticsEvent event = MediaAnalytics.AnalyticsEvent.createScreenEvent(BaseActivity.this, eventName);
        MediaAnalytics.sendAnalyticsEvent(event);

        AuthManager.getInstance().refreshSession(BaseActivity.this, new SignedInAffiliateManager.LogoutListener() {
            @Override
            public void onResult(boolean isSuccessful) {
                CrashlyticsLogger.logDebug2("onLogOut success - should refresh the activity");
                runOnUiThread(new Runnable() {
                    public void run() {
                        BaseActivity.this.recreate();
                    }
                });
            }
        });

        // The stored session TTL is cleared right away, without waiting for the refreshSession
        // callback.
        AppPreferences.setAuthSessionTtl(this, "");
    }

    /**
     * Each connectivity broadcast re-runs checkNetworkConnection: going offline shows the network
     * error, and coming back online leaves the screen as it is.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkNetworkConnection(context);
        }
    };
}
