/*
 * Reads the active network from ConnectivityManager to tell whether the device is connected, and
 * whether that connection is mobile data; with no manager or no active network, both answers are
 * false.
 */
package com.veltavo.discoverygo.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isOnCellular(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Wi-Fi or any other connection type gives false even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }
}
