/*
 * Hosts the settings screen: it sets up the toolbar, adds a cast button through a custom view on
 * tablets, and places a new SettingsFragment in the container. The fragment reports user actions
 * back through the listener methods, which open sign-in, web pages for the links, or a click
 * handler for the affiliate logo. Leaving with the back button returns RESULT_OK only when
 * streaming over cellular is enabled.
 */
package com.veltavo.discoverygo.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.fragments.SettingsFragment;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.listeners.ISettingsActivityListener;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class SettingsActivity extends BaseActivity implements ISettingsActivityListener {

    public static final int REQUEST_SETTINGS = 2;
    private String TAG = CrashlyticsLogger.getTag(getClass());
    private SettingsFragment mSettingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only phones get the accent-colour theme, applied before the layout is inflated.
        if (getDeviceForm() == DeviceForm.Phone) {
            setThemeColors(null, ColorHelper.getThemeAccentColor());
        }

        setContentView(R.layout.activity_settings);
    }

    @Override
    public void onDestroy() {
        CrashlyticsLogger.logDebug2("onDestroy");
        mSettingsFragment = null;
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (!validateBundles()) {
            CrashlyticsLogger.logWarning("onPostCreate.validateBundles = false");
            return;
        }
        // Setup base toolbar
        setSupportActionBar(getToolbar());
        if (getSupportActionBar() == null) {
            throw new NullPointerException("Toolbar is missing");
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setTitle(R.string.settings);

        // Tablets show the cast button in an end-aligned custom view. If inflating it fails, the
        // method returns early, so neither the fragment nor the analytics event is added.
        if (getDeviceForm() == DeviceForm.Tablet) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            try {
                View customToolbar = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.toolbar_settings, null, false);
                getSupportActionBar().setCustomView(customToolbar, new ActionBar.LayoutParams((ActionBar.LayoutParams.WRAP_CONTENT), ActionBar.LayoutParams.WRAP_CONTENT, Gravity.END));

                MediaRouteButton mediaRouterButton = (MediaRouteButton) customToolbar.findViewById(R.id.btn_media_router);
                addMediaRouterButton(mediaRouterButton);
            } catch (Exception e) {
                CrashlyticsLogger.logWarning("Failed to inflate proper toolbar layout: " + e.getMessage());
                return;
            }
        }

        mSettingsFragment = SettingsFragment.newInstance();
        // replace swaps out any fragment already in the container rather than stacking a second
        // one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_settings, mSettingsFragment).commit();
        MediaAnalytics.sendShowViewEvent(this, getString(R.string.analytics_pageview_settings), getString(R.string.analytics_screentype_settings), null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button finishes without setResult, so the caller receives RESULT_CANCELED
                // on this path whatever the cellular setting is.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onSignInSelected() {
        // Finishing before starting sign-in keeps settings off the back stack, so backing out of
        // sign-in does not return here.
        finish();
        startActivity(ActivityIntents.getSignInIntent(this));
    }

    @Override
    public final void onAffiliateLogoDisplayed(ImageView ivAffiliate) {
        imageAffiliateClickHandler(ivAffiliate);
    }

    @Override
    public final void onOpenNielsenUrl(String url) {
        // Opens the link in WebViewActivity with the NIELSEN page type and a slide-in transition;
        // onOpenUrl does the same with SUPPORT_PAGE.
        startActivity(ActivityIntents.getWebViewIntent(SettingsActivity.this, WebViewActivity.PageType.NIELSEN, url, null),
                R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public final void onOpenUrl(String url) {
        startActivity(ActivityIntents.getWebViewIntent(this, WebViewActivity.PageType.SUPPORT_PAGE, url, null),
                R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity. It tells the caller whether
        // cellular streaming is on: RESULT_OK if it is, RESULT_CANCELED if not.
        setResult(AppPreferences.isStreamingOverCellularEnabled(SettingsActivity.this)
                ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected boolean validateBundles() {
        // Always true, so onPostCreate never stops at the bundle check.
        return true;
    }
}
