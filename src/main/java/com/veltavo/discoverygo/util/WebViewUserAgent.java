/*
 * Builds and caches a user-agent string made of the WebView's default agent followed by the app's
 * label, version name and version code. The cache is a static field shared by all callers.
 * fetchUserAgent fills it once by creating a WebView from the given context, while getUserAgent
 * only reads it and returns an empty string until a fetch or setUserAgent has run.
 */
package com.veltavo.discoverygo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.veltavo.ads.UserAgentProvider;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.events.model.DeviceAttributes;
import com.veltavo.events.model.SoftwareInfo;

import java.util.Objects;

public final class WebViewUserAgent implements UserAgentProvider {
  private static String _userAgent; // A string with user agent data
  private static WebViewUserAgent _instance;
  private static SoftwareInfo _os;
  private static DeviceAttributes _client;
  private static final String WAS_ALREADY_LAUNCHED_PREFERENCE_KEY = "wasAlreadyLaunched";

  private static String getVersionName() {
    Context context = DiscoveryApplication.getInstance().getApplicationContext();
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return pInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  private static String getVersionCode() {
    Context context = DiscoveryApplication.getInstance().getApplicationContext();
    try {
      PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      return String.valueOf(pInfo.versionCode);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }

  private static String getAppName() {
    Context context = DiscoveryApplication.getInstance().getApplicationContext();
    int stringId = context.getApplicationInfo().labelRes;
    // A zero labelRes means the label was not set from a resource, so the literal label is used
    // instead.
    return (stringId == 0)
        ? context.getApplicationInfo().nonLocalizedLabel.toString() : context.getString(stringId);
  }

  @Override
  @SuppressLint("NewApi")
  public final String getUserAgent() {
    return (_userAgent != null && !Objects.equals(_userAgent, "")) ? _userAgent : "";
  }

  @SuppressLint("NewApi")
  public static String fetchUserAgent(Context context) {
    // If creating the WebView throws, null is returned and the cache stays empty, so the next call
    // tries again.
    if (_userAgent == null || Objects.equals(_userAgent, "")) {
      try {
        setUserAgent(new WebView(context).getSettings().getUserAgentString());
        return _userAgent;
      } catch (Exception e) {
        return null;
      }
    }
    return _userAgent;
  }

  public static void setUserAgent(String ua) {
    // The suffix follows a space and has the form "Label/1.2 (34)". A failed package lookup makes
    // the version parts print as "null".
    _userAgent = ua + " " + getAppName() + "/"
        + String.format("%s (%s)", getVersionName(), getVersionCode());
  }
}
