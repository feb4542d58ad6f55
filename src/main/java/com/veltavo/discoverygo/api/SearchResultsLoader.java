package com.veltavo.discoverygo.api;

import com.veltavo.discoverygo.api.base.BaseRequestClient;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * A class for handling the async search tasks
 */
public final class SearchResultsLoader extends BaseRequestClient {

    /**
     * Adds no behaviour of its own. Requests and the worker come from BaseRequestClient.
     */
    private String TAG = CrashlyticsLogger.getTag(getClass());

}
