/*
 * Exposes service configuration as on/off flags for the service, tracking and Freewheel, plus
 * feature and Freewheel settings.
 */
package com.veltavo.api.service;

import com.veltavo.models.Freewheel;
import com.veltavo.models.api.ServiceFeatures;

public interface ServiceConfig {
    boolean isEnabled();

    boolean isTrackingEnabled();

    ServiceFeatures getFeatures();

    boolean isFreewheelEnabled();

    Freewheel getFreewheel();
}
