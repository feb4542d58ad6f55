// Stand-in for the Nielsen App SDK (vendor SDK, not on Maven Central): only the members the app
// calls. It measures and sends nothing; it gives the address of the opt-out page, which the app's
// stand-in server serves beside its front door, and keeps the opt-out choice that page hands back.
package com.nielsen.app.sdk;

import android.content.Context;

import com.veltavo.discoverygo.BuildConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public class AppSdk {

    private boolean optedOut;

    public AppSdk(Context context) {
    }

    /** The opt-out page for this app, showing the choice kept so far. */
    public String userOptOutURLString() {
        try {
            return new URL(new URL(BuildConfig.API_FRONT_DOOR_URL), "/pages/nielsen-optout?optedOut=" + optedOut).toString();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** Keeps the choice of a link from the opt-out page: nielsen://opt-out or nielsen://opt-in. */
    public boolean userOptOut(String url) {
        if (url == null || !url.startsWith("nielsen://")) {
            return false;
        }
        optedOut = url.endsWith("opt-out");
        return true;
    }

    public void play(Map<String, String> channelInfo) {
    }

    public void loadMetadata(Map<String, String> metadata) {
    }

    public void sendID3(String id3) {
    }

    public void setPlayheadPosition(long position) {
    }

    public void stop() {
    }

    public void end() {
    }
}
