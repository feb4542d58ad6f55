/*
 * Fetches the device's advertising ID info on a background thread and passes it, or null, to the
 * delegate on the main thread. The delegate must be set before execute: it supplies the Context
 * for the lookup and receives the result.
 */
package com.veltavo.discoverygo.tracking;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

final class AdvertisingIdTask extends AsyncTask {

    AdvertisingIdListener delegate = null;

    AdvertisingIdTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return getAdvertisingInfo();
    }

    @Override
    protected final void onPostExecute(Object id) {
        delegate.onAdvertisingIdReceived((AdvertisingIdClient.Info)id);
    }


    private AdvertisingIdClient.Info getAdvertisingInfo(){

        AdvertisingIdClient.Info adInfo = null;

        try {

            // The lookup runs only when a delegate with a context exists and Google Play services
            // reports SUCCESS; otherwise, or on any exception, the result is null.
            if(delegate != null
                && delegate.getContext() != null
                && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(delegate.getContext()) == ConnectionResult.SUCCESS)
            {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(delegate.getContext());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return adInfo;
    }}
