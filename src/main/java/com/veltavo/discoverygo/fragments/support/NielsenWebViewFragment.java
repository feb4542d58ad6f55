/*
 * Shows the page at the given href with zoom and wide-viewport settings, using the same load cycle
 * as the other WebView fragments here: onResume loads while data is unloaded, onPause stops an
 * unfinished load, and a finished page without an error marks the data loaded. It also watches
 * navigation: a URL that starts with the prefix tested in shouldWebViewOverrideUrlLoading is
 * stored through MediaAnalytics as the opt-out URL. After that, WebView history is cleared and the
 * activity's back action runs.
 */
package com.veltavo.discoverygo.fragments.support;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class NielsenWebViewFragment extends BaseWebViewFragment implements DataLoadable {
    private static final String TAG = CrashlyticsLogger.truncateTag(NielsenWebViewFragment.class.getSimpleName());

    private String mHref;

    public static NielsenWebViewFragment newInstance(String href) {
        NielsenWebViewFragment fragment = new NielsenWebViewFragment();
        Bundle args = new Bundle();
        args.putString("href", href);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "No arguments provided to " + TAG);
            return;
        }
        mHref = args.getString("href");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Scale 1 with overview mode and a wide viewport opens the page zoomed out to fit the
        // width; pinch zoom stays on and the on-screen zoom buttons stay hidden.
        mWebView.setInitialScale(1);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();
        if (!isFragmentDataLoaded()) {
            cancelLoad();
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();
        if (!isFragmentDataLoaded()) {
            loadData();
        }
    }

    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");
        showContentView();
        setIsFragmentDataLoaded(true);
    }

    @Override
    public final void onWebViewPageFinished(WebView webView, String url) {
        super.onWebViewPageFinished(webView, url);
        // The base class flag keeps an error page from counting as loaded.
        if (!hasLoadFailed()) {
            onFragmentDataLoaded();
        }
    }

    @Override
    public final void onWebViewReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onWebViewReceivedError(webView, errorCode, description, failingUrl);
        // Clearing the flag lets the next onResume retry, and the WebView's description becomes
        // the tracked error message.
        setIsFragmentDataLoaded(false);
        showAndTrackErrorView(ErrorCode.SETTINGS_ERROR, description);
    }

    private void cancelLoad() {
        CrashlyticsLogger.logDebug2("doCancelLoad");
        stopWebViewLoading();
    }

    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");
        // Any earlier load is stopped and the flag is cleared before the new load, so the flag is
        // set again by the finish of this load.
        cancelLoad();
        showLoaderView();
        setIsFragmentDataLoaded(false);
        loadWebViewUrl(mHref);
    }

    @Override
    public final String getHrefAnchor() {
        return null;
    }

    /**
     * Three cases. A URL starting with the prefix is recorded, history is cleared, the activity's
     * back action runs, and false is returned. Any other non-null URL returns false and the
     * WebView loads it. A null URL returns true.
     */
    @Override
    public final boolean shouldWebViewOverrideUrlLoading(WebView view, String url) {
        // indexOf(...) == 0 is a prefix test, so a URL that has the text only later on does not
        // match.
        if (url != null && (url.indexOf("nielsen") == 0)) {
            MediaAnalytics.setNielsenOptOutUrl(url);
            view.clearHistory();
            getActivity().onBackPressed();
            return false;
        }
        return url == null;
    }

}
