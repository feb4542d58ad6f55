/*
 * Shows a web page in one of three fragment types chosen by the page type extra, using the href
 * from the launching intent and, for support pages, an anchor. onCreate reads the extras;
 * onPostCreate validates the href, sets up the toolbar (adding a cast button on tablets) and
 * places the fragment. Back and up walk back through the fragment's web view history and finish
 * the activity only when there is none. onRetry reloads through the same fragment.
 */
package com.veltavo.discoverygo.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.support.BaseWebViewFragment;
import com.veltavo.discoverygo.fragments.support.HrefWebViewFragment;
import com.veltavo.discoverygo.fragments.support.NielsenWebViewFragment;
import com.veltavo.discoverygo.fragments.support.SupportPageFragment;
import com.veltavo.discoverygo.listeners.VideoLaunchListener;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class WebViewActivity extends BaseActivity implements VideoLaunchListener {

    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Extra keys read in onCreate; the page type is put in as a PageType and read back with an
     * untyped get and a cast.
     */
    public static final String BUNDLE_PAGE_TYPE = "page_type";
    public static final String BUNDLE_HREF = "href";
    public static final String BUNDLE_HREF_ANCHOR = "href_anchor";

    /**
     * Each value maps to one fragment class in onPostCreate, and only SUPPORT_PAGE also receives
     * the anchor.
     */
    public enum PageType {
        GENERIC,
        NIELSEN,
        SUPPORT_PAGE
    }

    private PageType mWebViewPageType;
    private String mHref;
    private String mHrefAnchor;

    private BaseWebViewFragment mWebViewFragment;

    @Override
    protected boolean validateBundles() {
        CrashlyticsLogger.logDebug2("validateBundles");

        // Only the href is checked, and a whitespace-only href fails the same way as null.
        if (mHref == null || mHref.trim().isEmpty()) {
            showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "Href bundle is null or empty");
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // Bundle.get with a cast returns null when the extra is absent, leaving the page type
            // null.
            mWebViewPageType = (PageType) bundle.get(BUNDLE_PAGE_TYPE);
            mHref = bundle.getString(BUNDLE_HREF);
            mHrefAnchor = bundle.getString(BUNDLE_HREF_ANCHOR);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (!validateBundles()) {
            CrashlyticsLogger.logWarning("onPostCreate.validateBundles = false");
            return;
        }

        setSupportActionBar(getToolbar());

        if (getSupportActionBar() != null) {
            // The title starts empty until a fragment sets it through updateTitle.
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        } else {
            throw new NullPointerException("Toolbar is missing");
        }

        if (getDeviceForm() == DeviceForm.Tablet) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            try {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // Inflated with no parent, then attached by setCustomView at wrap-content size,
                // aligned to the end of the toolbar.
                View customView = layoutInflater.inflate(R.layout.toolbar_webview, null, false);
                getSupportActionBar().setCustomView(customView, new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
                        Gravity.END));

                MediaRouteButton btnMediaRouter = (MediaRouteButton) customView.findViewById(R.id.btn_media_router);
                addMediaRouterButton(btnMediaRouter);
            } catch (Exception ex) {
                String errorMessage = "Failed to inflate proper toolbar layout: " + ex.getMessage();
                // A failure here ends onPostCreate before any fragment is created, so
                // mWebViewFragment stays null for onRetry and onBackPressed.
                CrashlyticsLogger.logWarning(errorMessage);
                return;
            }
        }

        switch (mWebViewPageType) {
            case GENERIC:
                mWebViewFragment = HrefWebViewFragment.newInstance(mHref);
                break;
            case NIELSEN:
                mWebViewFragment = NielsenWebViewFragment.newInstance(mHref);
                break;
            case SUPPORT_PAGE:
                mWebViewFragment = SupportPageFragment.newInstance(mHref, mHrefAnchor);
                break;
        }
        // replace leaves the chosen fragment as the only one in the web view container.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_webview, mWebViewFragment).commit();
    }

    @Override
    public void onDestroy() {
        CrashlyticsLogger.logError("onDestroy");
        mWebViewFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so it also steps back through web history before
                // finishing.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void updateTitle(String title) {
        // Ignored when there is no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        boolean isHandled = false;
        // With no fragment, or no web view to go back in, back goes straight to finishing with the
        // slide animations.
        if (mWebViewFragment != null) {
            // navigate back inside the web view while it has history
            if (mWebViewFragment.mWebView != null && mWebViewFragment.mWebView.canGoBack()) {
                mWebViewFragment.mWebView.goBack();
                isHandled = true;
            }
        }

        if (!isHandled) {
            super.finish(R.anim.pull_in_right, R.anim.push_out_left);
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Reloads through the fragment; if onPostCreate returned before creating it, the error
        // view is shown instead.
        if (mWebViewFragment != null) {
            mWebViewFragment.loadData();
        } else {
            showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "Fragment missing");
        }
    }
}
