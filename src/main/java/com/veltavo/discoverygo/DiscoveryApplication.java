/*
 * Runs once per process to prepare the services the screens share. onCreate records itself as the
 * static instance, migrates preferences, initialises the request manager and gives the auth
 * manager its context. It then builds the SDK container from a config that points at the API
 * configuration document and plugs in logging, tokens, endpoints, integer settings and the user
 * agent. The static getters read that instance and container afterwards, so calling them before
 * onCreate finds null. The remaining methods read roadblock and cast settings from SettingsManager
 * and return null, or store nothing, when those are missing.
 */
package com.veltavo.discoverygo;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.appboy.ui.inappmessage.AppboyInAppMessageManager;
import com.veltavo.DiscoveryConfig;
import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.ConfigurationSource;
import com.veltavo.ads.EndpointProvider;
import com.veltavo.ads.UserAgentProvider;
import com.veltavo.api.service.Logger;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.api.SettingsManager;
import com.veltavo.discoverygo.auth.ApiConfigProvider;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.auth.RequestManager;
import com.veltavo.discoverygo.chromecast.DiscoveryCastManager;
import com.veltavo.discoverygo.models.api.settings.Roadblock;
import com.veltavo.discoverygo.tracking.AppboyInAppMessageListener;
import com.veltavo.discoverygo.util.ActivityLifecycleTracker;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.SchedulerProvider;
import com.veltavo.discoverygo.util.WebViewUserAgent;

import java.net.URL;

/**
 * The application: builds the SDK container, migrates preferences and holds the state the
 * screens share. mIsSplashInitialized turns true once the startup chain has completed.
 */
public class DiscoveryApplication extends Application {
    /**
     * Set first in onCreate; getAppContext and getTitle dereference it, so they throw
     * NullPointerException if called before that.
     */
    private static DiscoveryApplication sInstance;
    /**
     * Assigned once in onCreate; getSdk returns null until then.
     */
    private static DiscoveryContainer sSdk;

    /** The advertising id; the literal "null" means none was read. */
    public String adDeviceId = "null";
    public boolean mIsSplashInitialized;
    public String roadBlockWebViewCurrentUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so code reached from the calls below can already use
        // getInstance and getAppContext.
        sInstance = this;
        AppPreferences.migratePreferences(this);
        RequestManager.initialize(this);
        // The auth manager gets its context before the config below registers it as the SDK's
        // token provider.
        AuthManager.getInstance().mContext = this;

        // Each with call registers an implementation for its interface; the URL is null if the
        // front door URL could not be parsed.
        DiscoveryConfig config = new DiscoveryConfig(getApiConfigurationUrl())
                .with(Logger.class, new CrashlyticsLogger())
                .with(TokenProvider.class, AuthManager.getInstance())
                .with(EndpointProvider.class, new SchedulerProvider())
                .with(ConfigurationSource.class, new ApiConfigProvider(this))
                .with(UserAgentProvider.class, new WebViewUserAgent());
        config._apiPlatform = "android";
        config._clientId = "YOUR_CLIENT_ID";
        // The second argument passes CrashlyticsLogger.recordException to the container as a
        // method reference.
        sSdk = new DiscoveryContainer(config, CrashlyticsLogger::recordException);

        DiscoveryCastManager.initialize(this);
        AppboyInAppMessageListener.getInstance().mEnabled = true;
        // The same listener instance is enabled first and then registered with the in-app message
        // manager.
        AppboyInAppMessageManager.getInstance().setCustomInAppMessageManagerListener(AppboyInAppMessageListener.getInstance());
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
    }

    /**
     * The SDK's API configuration document is served by the same host as the front door.
     */
    private static String getApiConfigurationUrl() {
        try {
            // Resolving the absolute path "/api/config" against the front door keeps its scheme,
            // host and port but replaces its whole path, so a front door at path /v2/door becomes
            // the same host at path /api/config.
            return new URL(new URL(AppConstant.API_FRONT_DOOR_URL), "/api/config").toString();
        } catch (Exception e) {
            // A malformed front door URL is recorded and null returned, so the SDK config is then
            // built with a null URL.
            CrashlyticsLogger.recordException(e);
            return null;
        }
    }

    public static DiscoveryApplication getInstance() {
        return sInstance;
    }

    public static Context getAppContext() {
        return sInstance.getApplicationContext();
    }

    public static DiscoveryContainer getSdk() {
        return sSdk;
    }

    public static boolean hasMultipleProviders() {
        // True only with two or more networks; one network or none gives false.
        return NetworkManager.getRequests().getNetworks().size() > 1;
    }

    public static boolean isChromecastEnabled() {
        // True once the cast manager has an instance, which onCreate requests through initialize.
        return DiscoveryCastManager.getInstance() != null;
    }

    public static String getTitle() {
        return sInstance.getString(R.string.app_name);
    }

    public boolean isSplashPageEnabled() {
        // The splash page is on exactly when the settings carry a roadblock.
        return SettingsManager.getRoadblock2() != null;
    }

    /**
     * Stores the receiver id the settings name, for the cast manager to use.
     */
    public void initializeChromecastAfterSplash() {
        try {
            // Any exception while reading the settings is recorded, and the stored receiver id is
            // then left as it was.
            AppPreferences.setChromecastReceiverId(this, SettingsManager.getRequests().mSettings.getChromecastAppId());
        } catch (Exception e) {
            CrashlyticsLogger.recordException(e);
        }
    }

    public String getFwCsid() {
        Roadblock roadblock = SettingsManager.getRoadblock2();
        // Null when the settings have no roadblock; getRoadBlockWebViewUrl does the same.
        return roadblock != null ? roadblock.getFwCsid() : null;
    }

    public String getRoadBlockWebViewUrl() {
        Roadblock roadblock = SettingsManager.getRoadblock2();
        return roadblock != null ? roadblock.getWebViewUrl() : null;
    }

    /**
     * The roadblock page the user last saw, so going back returns to it.
     */
    public String buildRoadBlockWebViewUrl(String currentUrl) {
        return currentUrl;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is recorded and null returned; getAppVersionCode returns 0 in the
            // same case.
            CrashlyticsLogger.recordException(e);
            return null;
        }
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            CrashlyticsLogger.recordException(e);
            return 0;
        }
    }
}
