/*
 * Checks beacon sending against the shared StubServer, whose recorded paths show what arrived. One
 * test uses an impression beacon given with an http URL, the other a click-tracking beacon already
 * flagged as sent.
 */
package com.veltavo.ads;

import static org.junit.Assert.assertEquals;

import com.veltavo.models.api.streams.Ad;
import com.veltavo.models.api.streams.Beacon;
import com.veltavo.models.enums.BeaconTypeEnum;
import com.veltavo.stubserver.StubServer;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An ad's beacon URLs are forced to https and sent through the SDK's beacon service; a click
 * is tracked on each click.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBeaconsTest {

    @Test
    public void adImpressionBeaconIsSentOverHttps() {
        StubServer server = StubServer.shared();
        server.reset();
        // This is the http form of the TLS server's address, so the path reaching that server
        // shows the URL was upgraded to https.
        String beacon = server.tlsBaseUrl().replace("https:", "http:") + "/beacons/ad/impression?ad=a1";
        Ad ad = new Ad().setEvents(Collections.singletonMap("impressions", Collections.singletonList(beacon)));

        // For AD_IMPRESSION, getAdBeacons takes the URLs listed under the ad's "impressions"
        // event.
        BeaconUtility.sendBeacons(BeaconUtility.getAdBeacons(ad, BeaconTypeEnum.AD_IMPRESSION));

        assertEquals(Collections.singletonList("/beacons/ad/impression?ad=a1"), server.beacons());
    }

    @Test
    public void aClickTrackingBeaconIsSentAgainOnTheNextClick() {
        StubServer server = StubServer.shared();
        server.reset();
        Beacon click = new Beacon(0, BeaconTypeEnum.AD_CLICK_TRACKING, server.tlsBaseUrl() + "/beacons/ad/click?ad=a1");
        // The beacon is marked sent beforehand, yet the assertion expects one request, so the flag
        // does not stop a click beacon.
        click.setIsSent(true);

        BeaconUtility.sendBeacons(Collections.singletonList(click));

        assertEquals(Collections.singletonList("/beacons/ad/click?ad=a1"), server.beacons());
    }
}
