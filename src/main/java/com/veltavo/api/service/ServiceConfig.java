package com.veltavo.api.service;

import com.veltavo.models.Freewheel;
import com.veltavo.models.api.ServiceFeatures;

public interface ServiceConfig {
    boolean isEnabled();

    boolean isTrackingEnabled();

    ServiceFeatures getFeatures2();

    /**
     * Separate flag from getFreewheel2, which returns the settings object itself.
     */
    boolean isFreewheelEnabled();

    Freewheel getFreewheel2();
}
