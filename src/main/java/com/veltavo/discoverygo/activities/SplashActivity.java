/*
 * Startup screen. On each resume with a network connection it runs the app's startup load, then
 * routes to the next screen: the deep-link activity when the launch intent carries a URI, the
 * welcome screen for first-time users, or home otherwise. When Chromecast and the splash page are
 * both enabled, a roadblock screen takes the place of the welcome or home target. Before any of
 * that, onCreate compares a stored auth session expiry with the current time and refreshes the
 * session once it has passed. Each load also starts a 90-second timer that only logs and reports a
 * stuck splash, and each of the three callback outcomes cancels it.
 */
package com.veltavo.discoverygo.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.roadblock.RoadBlockPhoneActivity;
import com.veltavo.discoverygo.activities.roadblock.RoadBlockTabletActivity;
import com.veltavo.discoverygo.api.AppInitializer;
import com.veltavo.discoverygo.api.SettingsManager;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.controls.network.ApiVolleyError;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DeviceUtils;

import java.util.Calendar;

public class SplashActivity extends BaseActivity {

    String TAG = CrashlyticsLogger.getTag(getClass());

    private ProgressBar mProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashlyticsLogger.logDebug2("Splash onCreate");

        // Gives the auth manager this activity as its context before the session refresh below can
        // run.
        AuthManager.getInstance().mActivityContext = this;

        setContentView(R.layout.activity_splash);

        // The stored value is epoch milliseconds held as text; an empty string means there is no
        // expiry to check.
        String authSessionTtlString = AppPreferences.getAuthSessionTtl(this);

        if (authSessionTtlString != null && !authSessionTtlString.equals("")) {
            long authSessionTtlTime = Long.valueOf(authSessionTtlString);

            Calendar authSessionTtlDate = Calendar.getInstance();
            authSessionTtlDate.setTimeInMillis(authSessionTtlTime);

            // if auth session is expired then relog
            if (Calendar.getInstance().after(authSessionTtlDate)) {
                // For a past expiry, for example a stored "0", the expired-session screen event is
                // sent and the session refreshed; the listener reruns onRetry whatever the result.
                MediaAnalytics.sendAnalyticsEvent(MediaAnalytics.AnalyticsEvent.createScreenEvent(this, getString(R.string.analytics_t_mso_410)));
                AuthManager.getInstance().refreshSession(this, new SignedInAffiliateManager.LogoutListener() {
                    @Override
                    public void onResult(boolean success) {
                        CrashlyticsLogger.logDebug2("onLogOut success - should go to activity");
                        onRetry();
                    }
                });
                // The stored expiry is cleared as soon as the refresh is requested, not in its
                // callback, so later launches skip this check unless a new value is stored.
                AppPreferences.setAuthSessionTtl(this, "");
            }
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (!validateBundles()) {
            CrashlyticsLogger.logWarning("onPostCreate.validateBundles = false");
            return;
        }
        // onResume runs after onPostCreate, so onRetry normally finds the bar here; before this
        // lookup its null check simply skips showing it.
        mProgressBar = (ProgressBar) findViewById(R.id.custom_progressbar);
    }

    @Override
    protected boolean validateBundles() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Pending startup requests are cancelled on both pause and destroy, so leaving the screen
        // stops the load, and onResume starts it again.
        hideProgressBar();
        mProgressBar = null;
        AppInitializer.getRequests().cancelRequests();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        CrashlyticsLogger.logError("onResume");

        // Without a connection nothing is started here.
        if (checkNetworkConnection(this)) {
            onRetry();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideProgressBar();
        AppInitializer.getRequests().cancelRequests();
    }

    @Override
    public boolean isChromecastMenuItemEnabled() {
        // The splash screen shows neither a cast menu item nor a cast icon.
        return false;
    }

    @Override
    public boolean isChromecastIconAvailable() {
        return false;
    }

    @Override
    public void onRetry() {
        super.onRetry();

        // A new 90-second timer with a 5-second interval is created on each call; its ticks only
        // log the milliseconds left, and if nothing cancels it, onFinish records a stuck-on-splash
        // exception.
        final CountDownTimer cTimer = new CountDownTimer(90000, 5000) {
            @Override
            public void onTick(long millisUntilFinished){
                CrashlyticsLogger.logInfo2(String.format("Splash Screen Timer - %dms remaining", millisUntilFinished));
            }

            @Override
            public void onFinish() {
                CrashlyticsLogger.recordException(new Throwable("Stuck on Splash For 90 seconds."));
            }
        }.start();

        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        AppInitializer initializer = AppInitializer.getRequests();
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onSuccess(Object data) {
                CrashlyticsLogger.logDebug2("onSuccess(), isSuccess=" + data);

                MediaAnalytics.initComScore(SplashActivity.this);

                Intent newIntent;
                // A URI on the launching intent takes priority over the first-time and home routes
                // and is passed on as the parcelable "deeplink_uri".
                Uri deeplinkUri = getIntent() != null ? getIntent().getData() : null;
                if (deeplinkUri != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("deeplink_uri", deeplinkUri);
                    newIntent = new Intent(SplashActivity.this, DeeplinkActivity.class);
                    newIntent.putExtras(bundle);
                } else if (AppPreferences.isFirstTimeUser(SplashActivity.this)) {
                    newIntent = new Intent(SplashActivity.this, WelcomeActivity.class);
                } else {
                    newIntent = ActivityIntents.getHomeIntent(SplashActivity.this, 0);
                }

                // The roadblock replaces only the welcome or home target, never a deep link, and
                // only when both Chromecast and the splash page are enabled.
                if (deeplinkUri == null && DiscoveryApplication.getInstance().isChromecastEnabled() && DiscoveryApplication.getInstance().isSplashPageEnabled()) {
                    switch (DeviceUtils.getDeviceForm(SplashActivity.this)) {
                        case Phone:
                            newIntent = new Intent(SplashActivity.this, RoadBlockPhoneActivity.class);
                            break;
                        case Tablet:
                            newIntent = new Intent(SplashActivity.this, RoadBlockTabletActivity.class);
                            break;
                        default:
                            newIntent = null;
                            break;
                    }
                }

                // CLEAR_TASK with NEW_TASK makes the target the only activity in a fresh task, so
                // back from it does not return to the splash.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                // Chromecast is set up only after the route is chosen and before the next screen
                // starts.
                DiscoveryApplication.getInstance().initializeChromecastAfterSplash();
                hideProgressBar();
                startActivity(newIntent, 0, 0);
                CrashlyticsLogger.logDebug2("start new Activity from splash");
                cTimer.cancel();
            }

            @Override
            public void onCancelled() {
                CrashlyticsLogger.logError("onCancelled");
                cTimer.cancel();
            }

            @Override
            public void onError(Exception ex) {
                CrashlyticsLogger.recordException(ex);
                hideProgressBar();

                // Errors are checked in a fixed order: a required settings upgrade first, then an
                // API 403 shown as a geo-block message, then an invalidated session, and otherwise
                // the generic error with the exception message.
                if (SettingsManager.getRequests().isSettingsUpgradeRequired()) {
                    showAndTrackErrorView(ErrorCode.MINIMUM_VERSION_ERROR);
                } else if (ex instanceof ApiVolleyError && ((ApiVolleyError) ex).getError().getCode() == 403) {
                    showGeoBlockErrorMessage(ex.getMessage());
                } else if (ex instanceof SessionInvalidatedException) {
                    onSessionInvalidated();
                } else {
                    showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, ex.getMessage());
                }
                cTimer.cancel();
            }
        };

        initializer.loadStartup(this, callback);
    }

    private void hideProgressBar() {
        // The null check lets onDestroy, onPause and the callbacks call this whether or not the
        // bar was found.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
