package com.veltavo.events.upload;

import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.GsonUtility;
import com.veltavo.ads.ResultUtils;
import com.veltavo.api.service.RelationApi;
import com.veltavo.events.model.DiscoveryEvent;
import com.veltavo.models.enums.RelEnum;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Uploads a bundle of events as one JSON array to the SDK's EVENTS relation. A 2xx answer
 * completes the upload; any other answer, or none, is reported as a failure.
 */
public final class RelationEventUploader implements EventUploader {

    private final RelationApi _api;

    public RelationEventUploader(RelationApi api) {
        _api = api;
    }

    @Override
    public void sendEvents(List<DiscoveryEvent> discoveryEventList, UploadCallback uploadCallback, long offsetMillis) {
        final String json = GsonUtility.getGson().toJson(discoveryEventList);
        final int code = _api.countRelatedBy(RelEnum.EVENTS, new HashMap<String, Object>(), json);
        if (ResultUtils.toBoolean(code)) {
            uploadCallback.onComplete();
        } else {
            uploadCallback.onFailure(new IOException("events upload answered " + code));
        }
    }

    /**
     * Returns the EVENTS relation's address; the argument is only logged.
     */
    @Override
    public String resolveEndpoint(String endpoint) {
        DiscoveryContainer.getApiClient().logVerbose("RelationEventUploader.resolveEndpoint " + endpoint);
        return _api.getRelationPath(RelEnum.EVENTS);
    }

    @Override
    public void onError(Exception error) {
        DiscoveryContainer.getApiClient().logError(error);
    }
}
