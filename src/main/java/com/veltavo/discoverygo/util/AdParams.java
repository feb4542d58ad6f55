/*
 * Builds the strings and maps sent with ad requests from a ServiceConfig, taking each value from
 * getFreewheel() when AdEligibility reports it present and a built-in default otherwise.
 * buildAdUrl joins affiliate key/value pairs with device and opt-out pairs; buildAdCsid fills a
 * path template with device form and content type; getA9Params collects device, app and ad-pattern
 * entries into a map. All members are static and keep no state, reading the signed-in affiliate,
 * stored preferences and the application's ad device id on each call.
 */
package com.veltavo.discoverygo.util;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.Nullable;

import com.veltavo.api.AdEligibility;
import com.veltavo.api.service.ServiceConfig;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.models.api.A9ServiceConfig;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class AdParams {

    /**
     * Keys of the map built by getA9Params, each constant used for exactly one entry.
     */
    public static final String A9_DEVICE_IFA = "device.ifa";
    public static final String A9_DEVICE_HEIGHT = "device.height";
    public static final String A9_DEVICE_WIDTH = "device.width";
    public static final String A9_DEVICE_LANGUAGE = "device.language";
    public static final String A9_DEVICE_MAKE = "device.make";
    public static final String A9_DEVICE_MODEL = "device.model";
    public static final String A9_DEVICE_OS = "device.os";
    public static final String A9_DEVICE_OS_VERSION = "device.osv";
    public static final String A9_PLAYER_HEIGHT = "imp.video.height";
    public static final String A9_PLAYER_WIDTH = "imp.video.width";

    public static final String A9_APP_BUNDLE = "app.bundle";
    public static final String A9_APP_CONTENT_GENRE = "app.content.genre";
    public static final String A9_APP_DOMAIN = "app.domain";
    public static final String A9_APP_NAME = "app.name";
    public static final String A9_APP_ID = "app.id";

    public static final String A9_S2S_ENABLED = "a9s2s";

    public static final String A9_SHORT_AD_PATTERN = "shortAdPattern";
    public static final String A9_MID_AD_PATTERN = "midAdPattern";
    public static final String A9_LONG_AD_PATTERN = "longAdPattern";
    public static final String A9_LONG_LONG_AD_PATTERN = "longLongAdPattern";

    public static String buildAdUrl(Context context, ServiceConfig serviceConfig) {
        // Affiliate pairs come first; buildAdKeyValues begins with a comma, so the two parts join
        // into one comma-separated list.
        return buildAffiliateParams(context, serviceConfig) + buildAdKeyValues(context, serviceConfig);
    }

    public static String buildAdCsid(ContentModel contentModel, ServiceConfig serviceConfig) {
        // With the default template, a Video on a phone expands to
        // "des/app/android/phone/ondemand" and any other ContentModel on a tablet to
        // "des/app/android/tablet/live"; a configured template is expanded the same way, so it may
        // use {form} and {type}.
        return AdEligibility.hasAdCsid(serviceConfig) ?
            buildTemplateUrl(serviceConfig.getFreewheel().getAdCsid(), contentModel) :
            buildTemplateUrl("des/app/android/{form}/{type}", contentModel);
    }

    /**
     * This and the next two getters return the configured value when AdEligibility reports it
     * present, else the fixed default written here.
     */
    public static String getAdCustomerId2(ServiceConfig serviceConfig) {
        return AdEligibility.hasAdCustomerId(serviceConfig) ?
            serviceConfig.getFreewheel().getAdCustomerId() :
            "165a7";
    }

    public static Integer getAdNetworkId2(ServiceConfig serviceConfig) {
        return AdEligibility.hasAdNetworkId(serviceConfig) ?
            Integer.valueOf(serviceConfig.getFreewheel().getAdNetworkId()) :
            91559;
    }

    public static String getAdProfile2(ServiceConfig serviceConfig) {
        return AdEligibility.hasAdProfile(serviceConfig) ?
            serviceConfig.getFreewheel().getAdProfile() :
            "91559:discovery_go_android_live";
    }

    public static String getAdVideoId2(ContentModel contentModel) {
        // Returns null for any model that is not a Video, including null.
        return (contentModel instanceof Video) ? ((Video) contentModel).getAdVideoId() : null;
    }

    /**
     * @return Map of A9 key/values, empty when A9 is not enabled
     */
    public static Map<String, Object> getA9Params(ServiceConfig serviceConfig) {
        // A null config or disabled A9 yields a new, empty, mutable map, never null.
        if (serviceConfig != null && AdEligibility.isA9Enabled(serviceConfig)) {
            Map<String, Object> params = new HashMap<>();
            params.put(A9_APP_BUNDLE, "com.veltavo.desgo");
            params.put(A9_APP_NAME, "DES");
            params.put(A9_APP_DOMAIN, "DES");
            params.put(A9_APP_CONTENT_GENRE, getA9ServiceConfig2(serviceConfig).getNetworkImdbGenre());
            params.put(A9_APP_ID, getA9ServiceConfig2(serviceConfig).getA9AppId());
            // adDeviceId holding the text "null" marks that no advertising id is known; an empty
            // string is sent in its place.
            params.put(A9_DEVICE_IFA, !DiscoveryApplication.getInstance().adDeviceId.equals("null") ? DiscoveryApplication.getInstance().adDeviceId : "");
            // Resources.getSystem() gives whole-display metrics in pixels, so the player size
            // entries repeat the screen size.
            params.put(A9_DEVICE_WIDTH, Resources.getSystem().getDisplayMetrics().widthPixels);
            params.put(A9_DEVICE_HEIGHT, Resources.getSystem().getDisplayMetrics().heightPixels);
            params.put(A9_PLAYER_WIDTH, Resources.getSystem().getDisplayMetrics().widthPixels);
            params.put(A9_PLAYER_HEIGHT, Resources.getSystem().getDisplayMetrics().heightPixels);
            // getDisplayLanguage gives the language's display name in the default locale, such as
            // "English", not a code such as "en".
            params.put(A9_DEVICE_LANGUAGE, Locale.getDefault().getDisplayLanguage());
            params.put(A9_DEVICE_MAKE, android.os.Build.MANUFACTURER);
            params.put(A9_DEVICE_MODEL, android.os.Build.MODEL);
            params.put(A9_DEVICE_OS, "Android");
            // The API level as an int, such as 28, not the release name.
            params.put(A9_DEVICE_OS_VERSION, android.os.Build.VERSION.SDK_INT);

            params.put(A9_SHORT_AD_PATTERN, getA9ServiceConfig2(serviceConfig).getShortAdPattern());
            params.put(A9_MID_AD_PATTERN, getA9ServiceConfig2(serviceConfig).getMidAdPattern());
            params.put(A9_LONG_AD_PATTERN, getA9ServiceConfig2(serviceConfig).getLongAdPattern());
            params.put(A9_LONG_LONG_AD_PATTERN, getA9ServiceConfig2(serviceConfig).getLongLongAdPattern());
            params.put(A9_S2S_ENABLED, getA9ServiceConfig2(serviceConfig).isA9s2sEnabled());

            return params;
        }

        return new HashMap<>();
    }

    private static A9ServiceConfig getA9ServiceConfig2(ServiceConfig serviceConfig) {
        return serviceConfig.getFeatures().getA9ServiceConfig();
    }

    private static String buildTemplateUrl(String template, ContentModel contentModel) {
        return com.damnhandy.uri.template.UriTemplate.fromTemplate(template).set("form", getDeviceType()).set("type", getContentType(contentModel)).expand();
    }

    public static String buildAdKeyValues(Context context, ServiceConfig serviceConfig) {
        String deviceId = DiscoveryApplication.getInstance().adDeviceId;
        String adProfile = AppPreferences.getDeviceId(context) + ",";
        String adDidGoogle = "," + context.getString(R.string.freewheel_did_google_advertising_id) + ",";
        String adDidVcid = context.getString(R.string.freewheel_vcid2) + ",";
        String adDidVcidProfile = getAdNetworkId2(serviceConfig).toString() + ":";
        String adOptoutPes = context.getString(R.string.freewheel_ad_opt_out) + ",";

        // Two shapes: with an advertising id X it yields ",G,X,V,N:X,O,0", and when adDeviceId is
        // "null" it yields ",V,N:P,O,1", where G, V and O are the three string resources, N the
        // network id and P the stored device id; the last field is 1 only when no advertising id
        // is known.
        return deviceId.equals("null") ? "," + adDidVcid + adDidVcidProfile + adProfile + adOptoutPes + String.valueOf(1) :
                adDidGoogle + deviceId + "," + adDidVcid + adDidVcidProfile + deviceId + "," + adOptoutPes + String.valueOf(0);
    }

    private static String buildAffiliateParams(Context context, ServiceConfig serviceConfig) {
        // With no signed-in affiliate, both affiliate values become the text "null".
        Affiliate affiliate = SignedInAffiliateManager.getRequests().getSignedInAffiliate(context);
        // Expands to fixed keys alternating with values, e.g.
        // "_fw_fss,_fw_search,_fw_ae,H,_fw_bumper,B,_fw_nielsen_app_id,I" for hash H, bumper id B
        // and app id I.
        return com.damnhandy.uri.template.UriTemplate.fromTemplate("_fw_fss,_fw_search,_fw_ae,{affiliateAdHash},_fw_bumper,{affiliateBumperId},_fw_nielsen_app_id,{nielsenAppId}")
                .set("affiliateAdHash", getAffiliateAdHash(affiliate))
                .set("affiliateBumperId", getAffiliateBumperId(context, affiliate))
                .set("nielsenAppId", AdEligibility.hasNielsenAppId(serviceConfig) ? serviceConfig.getFreewheel().getNielsenAppId() : null)
                .expand();
    }

    private static String getDeviceType() {
        // Any form other than Phone counts as "tablet".
        return DeviceUtils.getDeviceForm(DiscoveryApplication.getInstance().getApplicationContext()) == DeviceForm.Phone ? "phone" : "tablet";
    }

    private static String getContentType(ContentModel contentModel) {
        return contentModel instanceof Video ? "ondemand" : "live";
    }

    private static String getAffiliateAdHash(@Nullable Affiliate affiliate) {
        return affiliate != null ? affiliate.getAdHash() : "null";
    }

    private static String getAffiliateBumperId(Context context, @Nullable Affiliate affiliate) {
        String bumperId = affiliate != null ? affiliate.getAuthClientId() : "null";
        // The bumper id is sent only when bumpers are enabled in preferences and the affiliate has
        // a non-empty client id; otherwise the text "null" is used.
        return AppPreferences.isAdsBumperEnabled(context) && !bumperId.isEmpty() ? bumperId : "null";
    }

}
