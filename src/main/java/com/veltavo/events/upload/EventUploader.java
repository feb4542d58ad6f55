/*
 * Contract for sending a batch of DiscoveryEvents with a millisecond offset and reporting the
 * outcome to an UploadCallback.
 */
package com.veltavo.events.upload;

import com.veltavo.events.model.DiscoveryEvent;

import java.util.List;

public interface EventUploader {
    void sendEvents(List<DiscoveryEvent> discoveryEventList, UploadCallback uploadCallback,
            long offsetMillis);

    String resolveEndpoint(String endpoint);

    void onError(Exception error);
}
