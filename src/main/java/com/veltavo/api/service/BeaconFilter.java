/*
 * Declares a single predicate that decides whether a beacon is accepted.
 */
package com.veltavo.api.service;

import com.veltavo.models.interfaces.api.streams.IBeacon;

public interface BeaconFilter {

    boolean accepts(IBeacon beacon);
}
