package com.veltavo.discoverygo.tracking;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Receives the advertising id that AdvertisingIdTask reads.
 */
interface AdvertisingIdListener {
    Context getContext();

    void onAdvertisingIdReceived(AdvertisingIdClient.Info info);
}
