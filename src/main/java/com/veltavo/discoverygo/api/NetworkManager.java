package com.veltavo.discoverygo.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltavo.discoverygo.api.async.AsyncWorkTask;
import com.veltavo.discoverygo.api.async.WorkerResult;
import com.veltavo.discoverygo.api.base.BaseRequestClient;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fetches available networks from the Discovery API.
 */
public class NetworkManager extends BaseRequestClient {
    private static volatile NetworkManager sInstance;
    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Null before any selection, and an empty string after setCurrentNetwork(null).
     */
    public String mCurrentNetworkId;

    /**
     * A successful load replaces this with a fixed-size list backed by the response array.
     */
    public List<Network> mNetworks;

    public NetworkManager() {
        super(1);
    }

    public static NetworkManager getRequests() {
        if(sInstance == null) {
            synchronized (NetworkManager.class) {
                if(sInstance == null) {
                    sInstance = new NetworkManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Never returns null, since it creates an empty list on first use. After a load the list is
     * fixed-size, so adding or removing throws.
     */
    public final List<Network> getNetworks() {
        if (mNetworks == null) {
            mNetworks = new ArrayList<>();
        }
        return mNetworks;
    }

    /**
     * Returns an empty string when no networks are loaded.
     */
    public final String getNetworkCodes() {
        StringBuilder networkCodes = new StringBuilder();
        if (mNetworks != null) {
            for (Network n : mNetworks) {
                networkCodes.append(n.getCode());
                if (mNetworks.size() > 1) {
                    networkCodes.append("|");
                }
            }
        }

        return networkCodes.toString();
    }

    /**
     * Return Network object associated with ID specified. If not found, return null.
     *
     * @param networkId Network ID to find Network object for.
     * @return Network object for the ID specified. If not found, return null.
     */
    public final Network getNetworkById(String networkId) {
        // A null or empty id returns null without searching, so a cleared current network id gives
        // no current network.
        if (networkId != null && !networkId.isEmpty()) {
            List<Network> networks = getNetworks();
            for (Network n : networks) {
                if (networkId.equals(n.getId())) {
                    return n;
                }
            }
        }

        return null;
    }

    /**
     * Return first network in the list, (the first network is typically the default network).
     * If there are no networks in the list, return null.
     *
     * @return First network in the list, (the first network is typically the default network).
     */
    public final Network getFirstNetwork() {
        Network network = null;

        if (getNetworks().size() > 0) {
            network = getNetworks().get(0);
        }

        return network;
    }

    /**
     * Null when nothing is selected or the selected id is not in the loaded list.
     */
    public final Network getCurrentNetwork() {
        return getNetworkById(mCurrentNetworkId);
    }

    public final void setCurrentNetwork(Network network) {
        mCurrentNetworkId = network != null ? network.getId() : "";
    }

    /**
     * Starts an asynchronous call to get available networks.
     *
     * @param context  Context to use for API call.
     * @param callback TaskCallback callback for operation completion.
     */
    public final void loadNetworks(final Context context, TaskCallback<List<Network>> callback) {
        CrashlyticsLogger.logError("loadNetworks");

        String networksHref = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.NETWORKS);
        // With no front-door link there is nothing to request. The callback gets the error and no
        // task is started.
        if (networksHref == null) {
            callback.onError(new Exception("Networks Href is null from Front Door"));
            return;
        }

        mAsyncWorker.startTask(new AsyncWorkTask<List<Network>>(mAsyncWorker, callback) {
            @Override
            public WorkerResult<List<Network>> computeResult(Object... ignore) {

                // Each listener must count the latch down exactly once, or the await below never
                // returns.
                NetworkManager.this.addRequest(ApiRequests.getNetworks(context, networksHref, new Response.Listener<Network[]>() {
                    @Override
                    public void onResponse(Network[] networks) {
                        try {
                            // An empty response counts as an error, so mNetworks keeps its
                            // previous contents.
                            if (networks == null || networks.length == 0) {
                                throw new Exception("Networks response is null or empty");
                            }

                            // mNetworks is set before setData so the worker data and getNetworks()
                            // refer to the same list.
                            mNetworks = Arrays.asList(networks);
                            NetworkManager.this.mAsyncWorker.setData(getNetworks()); // set worker data with content

                        }
                        catch (Exception e) {
                            NetworkManager.this.mAsyncWorker.setException(e); // set worker with exception
                        }

                        // Runs on both the success and failure paths so the waiting worker is
                        // always released.
                        NetworkManager.this.mAsyncWorker.mCountDownLatch.countDown(); // release the waiting worker
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.getMessage();
                        CrashlyticsLogger.recordException(error);
                        NetworkManager.this.mAsyncWorker.setException(error);
                        NetworkManager.this.mAsyncWorker.mCountDownLatch.countDown();
                    }
                }));
                try {
                    // Blocks until a listener counts down. super.computeResult then returns what
                    // the listener stored on the worker.
                    NetworkManager.this.mAsyncWorker.mCountDownLatch.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    e.getMessage();
                    CrashlyticsLogger.recordException(e);
                }

                return super.computeResult(ignore);
            }
        });
    }
}
