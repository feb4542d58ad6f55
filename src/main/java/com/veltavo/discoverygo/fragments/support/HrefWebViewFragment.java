/*
 * Shows the page at the href passed to newInstance, with the loader, content and error views
 * following the WebView load. onResume calls loadData whenever data is not marked loaded, and
 * onPause stops an unfinished load, so a load cut short by a pause runs again on return. A
 * finished page sets the loaded flag unless the base class recorded an error for it; in that case
 * the error hook has already cleared the flag and shown the error view.
 */
package com.veltavo.discoverygo.fragments.support;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class HrefWebViewFragment extends BaseWebViewFragment implements DataLoadable {
    private static final String TAG = CrashlyticsLogger.truncateTag(HrefWebViewFragment.class.getSimpleName());

    private String mHref;

    public static HrefWebViewFragment newInstance(String href) {
        HrefWebViewFragment fragment = new HrefWebViewFragment();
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

        // Null if the bundle has no "href" entry; the value goes straight to loadWebViewUrl.
        mHref = args.getString("href");
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();
        // A page that has finished loading is left alone; only an unfinished load is stopped.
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
        // An error page still fires onPageFinished, and this check keeps the content view from
        // replacing the error view.
        if (!hasLoadFailed()) {
            onFragmentDataLoaded();
        }
    }

    @Override
    public final void onWebViewReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onWebViewReceivedError(webView, errorCode, description, failingUrl);
        // Clearing the flag makes the next onResume retry the load.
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
        // Order matters: stop any previous load, show the loader, clear the flag, then load.
        // onWebViewPageFinished sets the flag back to true unless an error was received.
        cancelLoad();
        showLoaderView();
        setIsFragmentDataLoaded(false);
        loadWebViewUrl(mHref);
    }

    @Override
    public final String getHrefAnchor() {
        // Null means loadWebViewUrl never adds an anchor.
        return null;
    }

}
