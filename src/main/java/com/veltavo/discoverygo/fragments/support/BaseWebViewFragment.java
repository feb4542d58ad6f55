/*
 * Hosts a WebView in a content fragment: it inflates the layout, turns on JavaScript and DOM
 * storage, and installs a WebViewClient that passes page start, finish, error, URL-override and
 * HTTP-auth events to overridable hook methods. Subclasses start loads through loadData and
 * loadWebViewUrl, and can add an anchor through getHrefAnchor. The client callbacks and the
 * subclasses share the mLoadFailed flag: onPageStarted clears it, onReceivedError sets it, and
 * hasLoadFailed lets a finish hook tell an error page from a loaded one. The attaching activity
 * must implement VideoLaunchListener, which receives the page title after each finished page.
 */
package com.veltavo.discoverygo.fragments.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.listeners.VideoLaunchListener;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public abstract class BaseWebViewFragment extends BaseContentFragment {
    private static final String TAG = CrashlyticsLogger.truncateTag(BaseWebViewFragment.class.getSimpleName());

    public WebView mWebView;
    /**
     * Set once the anchor form of a URL has been loaded, so later loadWebViewUrl calls load the
     * plain URL; nothing in this class clears it.
     */
    private boolean mHrefAnchorLoaded;
    /** Set when the current page reported an error; cleared when a page starts loading. */
    private boolean mLoadFailed;
    VideoLaunchListener mWebViewActivityListener;

    /**
     * When true and no anchor load is pending, loadWebViewUrl opens the URL in another activity
     * and finishes the host activity instead of using the WebView.
     */
    protected boolean mOpenOutsideOfApp = false;

    @Override
    public void onAttach(Activity activity) {
        CrashlyticsLogger.logInfo2("onAttach");
        super.onAttach(activity);
        try {
            // A wrong activity type fails here with a descriptive ClassCastException instead of
            // failing later at updateTitle.
            mWebViewActivityListener = (VideoLaunchListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IWebViewActivityListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        CrashlyticsLogger.logInfo2("onCreate");
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            // Missing arguments show the error view and end creation here; subclasses that call
            // super still run their own argument check afterwards.
            showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "No arguments provided to " + TAG);
            return;
        }
    }


    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_webview, container, false);

        mWebView = (WebView) root.findViewById(R.id.webView);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the layout has no webView id, no settings or client are applied, and a later
        // loadWebViewUrl shows an error view.
        if (mWebView != null) {
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            mWebView.getSettings().setDomStorageEnabled(true);

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Cleared at the start of each page so that an error from the previous page
                    // does not mark the new one as failed.
                    mLoadFailed = false;
                    onWebViewPageStarted(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    onWebViewPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    // Set before the hook runs so that the onPageFinished that follows for the
                    // same page sees the failure through hasLoadFailed.
                    mLoadFailed = true;
                    onWebViewReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // mailto links go to the system as ACTION_SENDTO and are reported as handled,
                    // so the WebView does not load them and the subclass hook never sees them.
                    if (url.startsWith("mailto:")) {

                        Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse(url));
                        startActivity(mailIntent);
                        return true;
                    } else {
                        return shouldWebViewOverrideUrlLoading(view, url);
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    // The load is cancelled before the dialog is built, so a certificate error
                    // always aborts the page; the dialog only informs the user, and its single
                    // button just dismisses it.
                    handler.cancel();
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            new ContextThemeWrapper(getActivity(), R.style.AlertDialog));
                    builder.setTitle(R.string.notification_error_ssl_cert_invalid);
                    builder.setNegativeButton(getString(R.string.dialog_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                }

                @Override
                public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                    onWebViewReceivedHttpAuthRequest(view, handler, host, realm);
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");
        if (mWebView != null) {
            // Stops any load in progress before the reference is dropped; after this,
            // loadWebViewUrl and stopWebViewLoading find null and leave the WebView alone.
            mWebView.stopLoading();
        }
        mWebView = null;
        super.onDestroyView();
    }

    /**
     * Picks one of three paths. Example: getHrefAnchor returns "#faq", so on the first call
     * "page.html" loads as "page.html#faq"; later calls either launch ACTION_VIEW and finish the
     * activity, when mOpenOutsideOfApp is set, or load "page.html".
     */
    protected final void loadWebViewUrl(String url) {
        CrashlyticsLogger.logDebug2("doWebViewLoad");
        if (mWebView == null) {
            showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "Web View is null");
            return;
        }

        // The anchor path is checked first, so an anchor load stays inside the WebView even when
        // mOpenOutsideOfApp is true.
        if (getHrefAnchor() != null && !mHrefAnchorLoaded) {
            mHrefAnchorLoaded = true;
            mWebView.loadUrl(url + getHrefAnchor());
        } else if (mOpenOutsideOfApp) {
            Uri uri = Uri.parse(url);
            Intent appBrowser = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(appBrowser);
            getActivity().finish();
        } else {
            mWebView.loadUrl(url);
        }
    }

    /** Whether the page that just finished reported an error first, so it is not a loaded page. */
    protected final boolean hasLoadFailed() {
        return mLoadFailed;
    }

    protected final void stopWebViewLoading() {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
    }

    /**
     * Static, so subclasses cannot override it; it only logs, and warns when the WebView is null.
     */
    public static void onWebViewPageStarted(WebView webView, String url) {
        if (webView == null) {
            CrashlyticsLogger.logWarning("onWebViewPageStarted - WebView is null");
            return;
        }
        CrashlyticsLogger.logDebug2(String.format("onWebViewPageStarted(%s)", url));
    }

    public void onWebViewReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        if (webView == null) {
            CrashlyticsLogger.logWarning("onWebViewReceivedError - WebView is null");
            return;
        }
        CrashlyticsLogger.logDebug2(String.format("onWebViewReceivedError(%d, %s, %s)", errorCode, description, failingUrl));
    }

    /**
     * Clears back history after each finished page, then sends the page title to the activity
     * listener.
     */
    public void onWebViewPageFinished(WebView webView, String url) {
        if (webView == null) {
            CrashlyticsLogger.logWarning("onWebViewPageFinished - WebView is null");
            return;
        }
        CrashlyticsLogger.logDebug2(String.format("onWebViewPageFinished(%s)", url));
        webView.clearHistory();

        mWebViewActivityListener.updateTitle(webView.getTitle());
    }

    /**
     * Cancels every HTTP authentication challenge, so this class never supplies credentials.
     */
    public void onWebViewReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        CrashlyticsLogger.logDebug2(String.format("onWebViewReceivedHttpAuthRequest(%s)", view.getUrl()));
        handler.cancel();
    }

    /**
     * Returns false for every URL, which lets the WebView load it.
     */
    public boolean shouldWebViewOverrideUrlLoading(WebView webView, String url) {
        CrashlyticsLogger.logDebug2(String.format("shouldWebViewOverrideUrlLoading(%s)", url));
        return false;
    }

    public abstract void loadData();

    /**
     * The returned text is appended to the URL on the first loadWebViewUrl call; null skips the
     * anchor load.
     */
    public abstract String getHrefAnchor();

}
