package com.veltavo.discoverygo.fragments.support;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.listeners.RoadBlockActivityListener;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class RoadBlockWebViewFragment extends BaseWebViewFragment implements RoadBlockActivityListener.LaunchVideoActivityListener, DataLoadable {
    private static final String TAG = CrashlyticsLogger.truncateTag(RoadBlockWebViewFragment.class.getSimpleName());

    private String mHref;
    private boolean isWebViewAvailable;

    public static RoadBlockWebViewFragment newInstance(String href) {
        CrashlyticsLogger.logInfo2("newInstance");
        RoadBlockWebViewFragment fragment = new RoadBlockWebViewFragment();
        Bundle args = new Bundle();
        args.putString("href", href);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Always returning null won't cause the anchor to be loaded.
     */
    @Override
    public final String getHrefAnchor() {
        CrashlyticsLogger.logInfo2("getHrefAnchor");
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        CrashlyticsLogger.logInfo2("onCreate");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "No arguments provided to " + TAG);
            return;
        }

        mHref = args.getString("href");
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logInfo2("onPause");
        super.onPause();
        if (!isFragmentDataLoaded()) {
            cancelLoad();
        }
        CrashlyticsLogger.logInfo2("onPause href is : " + mHref);
    }


    @Override
    public void onResume() {
        CrashlyticsLogger.logInfo2("onResume");
        // Unlike the sibling fragments, this starts the load before super.onResume runs.
        if (!isFragmentDataLoaded()) {
            loadData();
            CrashlyticsLogger.logInfo2("onResume, fragment data previousy not loaded: doLoadData() completed");
        } else {
            CrashlyticsLogger.logInfo2("onResume, fragment data previousy loaded");
        }
        super.onResume();
    }


    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logInfo2("onFragmentDataLoaded");
        showContentView();
        // If the fragment's view is gone, the error view is shown and the loaded flag stays false,
        // so the next onResume loads again.
        if (getView() == null) {
            showAndTrackErrorView(ErrorCode.HOME_SCREEN_ERROR, "View has been destroyed");
            return;
        }
        setIsFragmentDataLoaded(true);
    }

    @Override
    public final void onWebViewPageFinished(WebView webView, String url) {
        CrashlyticsLogger.logInfo2("onWebViewPageFinished start ...");
        super.onWebViewPageFinished(webView, url);

        // Replaces the page title that the base class just sent with the application-wide title.
        if (mWebViewActivityListener != null) {
            DiscoveryApplication.getInstance();
            mWebViewActivityListener.updateTitle(DiscoveryApplication.getTitle());
        }
        if (!hasLoadFailed()) {
            onFragmentDataLoaded();
        }
        CrashlyticsLogger.logInfo2("onWebViewPageFinished end");
    }

    @Override
    public final boolean shouldWebViewOverrideUrlLoading(WebView webView, String url) {
        // The marker may appear anywhere in the URL, not only at the start; a null URL is never a
        // launch.
        boolean videoLaunchIntent = (url != null) && url.contains("go://videos/");

        if (videoLaunchIntent) {
            String videoId = url.substring(url.indexOf("go://videos/") + "go://videos/".length());
            CrashlyticsLogger.logInfo2("shouldWebViewOverrideUrlLoading for " + url + ", launching videoId " + videoId);
            CrashlyticsLogger.logInfo2("shouldWebViewOverrideUrlLoading webView URL is : " +mWebView.getUrl());
            // Saves the URL of the page being shown, not the tapped video link, on the application
            // instance before launching.
            DiscoveryApplication.getInstance().roadBlockWebViewCurrentUrl = mWebView.getUrl();
            CrashlyticsLogger.logInfo2("setRoadBlockWebViewCurrentUrl: " + DiscoveryApplication.getInstance().roadBlockWebViewCurrentUrl);
            launchVideo(videoId);
            // Returning true keeps the WebView from navigating to the video link.
            return true;
        } else {
            CrashlyticsLogger.logInfo2("shouldWebViewOverrideUrlLoading for " + url + ", isUrlMatching: " + videoLaunchIntent);
        }

        // Other URLs fall through to the base default, which returns false and lets the WebView
        // load them.
        return super.shouldWebViewOverrideUrlLoading(webView, url);
    }

    @Override
    public final void onWebViewReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        CrashlyticsLogger.logInfo2("onWebViewReceivedError");
        super.onWebViewReceivedError(webView, errorCode, description, failingUrl);
        // Clearing the flag makes the next onResume retry the load.
        setIsFragmentDataLoaded(false);
        showAndTrackErrorView(ErrorCode.SETTINGS_ERROR, description);
    }

    private void cancelLoad() {
        CrashlyticsLogger.logInfo2("doCancelLoad");
        stopWebViewLoading();
    }

    @Override
    public final void loadData() {
        CrashlyticsLogger.logInfo2("doLoadData");
        cancelLoad();
        showLoaderView();
        setIsFragmentDataLoaded(false);
        loadWebViewUrl(mHref);
    }

    @Override
    public final void onWebViewReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        CrashlyticsLogger.logInfo2("onWebViewReceivedHttpAuthRequest");
        // Accepting basic authentication challenges is not supported.
        CrashlyticsLogger.logWarning("onWebViewReceivedHttpAuthRequest: basic authentication is not supported in this environment");
        // The challenge is always cancelled; this override differs from the base only in what it
        // logs.
        handler.cancel();
    }

    // Video launch logic
    private RoadBlockActivityListener.LaunchVideoActivityListener mRoadBlockActivityLaunchVideoListener;

    @Override
    public void onAttach(Activity activity) {
        CrashlyticsLogger.logInfo2("onAttach");
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface.
        try {
            // Runs after super.onAttach, so the activity must pass both casts to attach.
            mRoadBlockActivityLaunchVideoListener = (RoadBlockActivityListener.LaunchVideoActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IRoadBlockActivityListener.ILaunchVideoActivityListener");
        }
    }

    @Override
    public final void launchVideo(String videoId) {
        CrashlyticsLogger.logInfo2("launchRoadblockVideo for videoId: " + videoId);
        // Forwards to the activity; the fragment launches nothing itself.
        mRoadBlockActivityLaunchVideoListener.launchVideo(videoId);
    }

}
