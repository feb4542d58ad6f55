/*
 * Sends one beacon through the beacon service that BeaconUtility resolves, and logs the outcome;
 * BeaconUtility.sendBeacons runs it over each beacon in a list. Sending does not mark the beacon
 * sent; the trackSent methods in BeaconUtility set that flag.
 */
package com.veltavo.ads;

import com.veltavo.models.enums.BeaconTypeEnum;
import com.veltavo.models.interfaces.api.streams.IBeacon;

final class BeaconSendConsumer implements com.annimon.stream.function.Consumer {

    private static final BeaconSendConsumer instance = new BeaconSendConsumer();

    private BeaconSendConsumer() {
        // Suppress default constructor for noninstantiability
    }

    public static com.annimon.stream.function.Consumer getInstance() {
        return instance;
    }

    @Override
    public void accept(Object input) {
        final IBeacon beacon = (IBeacon)input;

        // Null beacons are skipped, and beacons already marked sent are skipped unless they track
        // ad clicks, which are sent on every click.
        if (beacon != null && (!beacon.isSent() || beacon.getType() == BeaconTypeEnum.AD_CLICK_TRACKING)) {
            // With no beacon service resolvable, the beacon is dropped without a log entry.
            if (BeaconUtility.getBeaconService() != null) {
                try {
                    // accepts is the send attempt; a false result is logged only at trace level,
                    // and a thrown exception is caught so one failing beacon does not stop the
                    // stream over the rest.
                    if (BeaconUtility.getBeaconService().accepts(beacon)) {
                        BeaconUtility.LOG_SERVICE.logInfo("BeaconUtility.trySendBeacon: Beacon Fired! | " + beacon.toString());
                    } else {
                        BeaconUtility.LOG_SERVICE.logTrace("BeaconUtility.trySendBeacon: Failed to send Beacon! Verify Beacon Service returned a valid response");
                    }
                } catch (Exception e) {
                    BeaconUtility.LOG_SERVICE.logInfo((new StringBuilder()).append("BeaconUtility.trySendBeacon: Failed to send Beacon! |").append(beacon.toString()).toString());
                    BeaconUtility.LOG_SERVICE.logError(e);
                }
            }
        }
    }
}
