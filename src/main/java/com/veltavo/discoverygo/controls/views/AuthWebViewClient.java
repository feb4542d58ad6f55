/*
 * Watches a WebView running an affiliate sign-in flow and turns the URLs it loads into calls on an
 * AuthManager.AffiliateAuthListener. Both onPageStarted and onPageFinished pass each URL to
 * handleUrl. handleUrl reports a token when the fragment holds access_token, and reports sign-in
 * or failure from an error_code query parameter. In hidden mode it also requests sign-in once a
 * page loads from an outside host. Each of these outcomes, and onReceivedError, sets
 * mLoadingStopped; after that, page events are only logged.
 */
package com.veltavo.discoverygo.controls.views;

import android.app.AlertDialog;
import android.content.Context;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.ContextThemeWrapper;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class AuthWebViewClient extends WebViewClient {
	private static final String TAG = CrashlyticsLogger.truncateTag(AuthWebViewClient.class.getSimpleName());

	private AuthManager.AffiliateAuthListener mAuthorizationListener;
	private Affiliate mCurrentAffiliate;
	private Context mContext;
	/**
	 * When true, a page whose host contains neither substring tested in handleUrl clears cookies
	 * and asks for sign-in instead of loading further.
	 */
	private boolean mHiddenMode;
	/**
	 * Not reset anywhere in this class, so once it is set, page events no longer reach handleUrl.
	 */
	private boolean mLoadingStopped;

	public AuthWebViewClient(Context context, Affiliate affiliate, @NonNull AuthManager.AffiliateAuthListener listener) {
		this(context, affiliate, listener, false);
	}

	public AuthWebViewClient(Context context, Affiliate affiliate, @NonNull AuthManager.AffiliateAuthListener listener, boolean hiddenMode) {
		super();

		mAuthorizationListener = listener;
		mCurrentAffiliate = affiliate;
		mContext = context;
		mHiddenMode = hiddenMode;
	}

	@Override
	public void onReceivedSslError(WebView webview, final SslErrorHandler errorHandler, SslError error) {
		// Cancelling aborts the load instead of proceeding past the certificate error. The dialog
		// only informs, and its cancel button has no listener, so it just closes the dialog.
		errorHandler.cancel();

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialog));
		builder.setTitle(R.string.notification_error_ssl_cert_invalid);
		builder.setNegativeButton(mContext.getString(R.string.dialog_cancel), null);

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl) {
		super.onReceivedError(webview, errorCode, description, failingUrl);

		CrashlyticsLogger.logWarning("onReceivedError: " + urlForLog(failingUrl));
		mAuthorizationListener.onTokenFailure();

		// ensure we don't process any 'success' url loads any further
		mLoadingStopped = true;
	}

	@Override
	public void onPageStarted(WebView webview, String url, Bitmap iconBitmap) {
		super.onPageStarted(webview, url, iconBitmap);
		CrashlyticsLogger.logInfo2("webview onPageStarted - url: " + urlForLog(url));

		// Checking at page start lets a redirect URL be handled before its page loads, and the
		// same check runs again when a page finishes.
		if (!mLoadingStopped) {
			handleUrl(webview, url);
		}
	}

	@Override
	public void onPageFinished(WebView webview, String url) {
		super.onPageFinished(webview, url);
		CrashlyticsLogger.logInfo2("webview onPageFinished - url: " + urlForLog(url));

		if (!mLoadingStopped) {
			handleUrl(webview, url);
		}
	}

	// drops the fragment, which may carry the access token
	private static String urlForLog(String url) {
		if (url == null) {
			return "null";
		}
		// Example: a URL ending in /callback#access_token=abc is logged as ending in /callback.
		int fragmentStart = url.indexOf('#');
		return fragmentStart >= 0 ? url.substring(0, fragmentStart) : url;
	}

	private void handleUrl(WebView webview, String loadedUrl) {
		// parse loaded URL
		Uri uri = Uri.parse(loadedUrl);
		// The error_code test below checks isHierarchical first because Uri.getQueryParameterNames
		// throws for opaque URIs such as mailto: ones.
		String urlFragment = uri.getFragment();

		// Check if the URL contains error code
		boolean containsErrorCode = uri.isHierarchical() && uri.getQueryParameterNames().contains("error_code");
		// Check if the URL host is neither an adobe nor a discovery one
		String host = uri.getHost();
		// A null host, as for about:blank, never counts as external.
		boolean externalRequest = host != null && !host.contains("adobe") && !host.contains("discovery");

		// check if access token is present in the URL
		if (urlFragment != null && urlFragment.contains("access_token")) {
			CrashlyticsLogger.logInfo2("webview URL contains an access token");

			// The token branch is tested first, so a URL with both an access_token fragment and an
			// error_code query counts as success. The whole URL is handed over so the listener can
			// read the token from it.
			mAuthorizationListener.onTokenReceived(mContext, mCurrentAffiliate, loadedUrl);

			webview.stopLoading();
			mLoadingStopped = true;

		} else if (containsErrorCode) {
			String errorCode = uri.getQueryParameter("error_code");
			// Value 410 asks the listener for sign-in, and any other error_code value counts as a
			// token failure.
			if (errorCode.equals("410")) {
				mAuthorizationListener.onSignInRequested();
			} else {
				mAuthorizationListener.onTokenFailure();
			}

			webview.stopLoading();
			mLoadingStopped = true;
		} else if (mHiddenMode && externalRequest) {
			// clear all cookies before asking for sign in
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// API 21 and above use removeAllCookies with no completion callback, and older
				// versions fall back to the deprecated removeAllCookie.
				CookieManager.getInstance().removeAllCookies(null);
			} else {
				CookieManager.getInstance().removeAllCookie();
			}

			mAuthorizationListener.onSignInRequested();

			webview.stopLoading();
			mLoadingStopped = true;
		}
	}
}
