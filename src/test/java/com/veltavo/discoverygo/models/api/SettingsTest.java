package com.veltavo.discoverygo.models.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * The start chain stops with the minimum-version error when settings name a version newer than the
 * app's 2.18.9.
 */
public class SettingsTest {

    private static boolean upgradeRequired(String minimumVersion) {
        String json = "{\"entries\":{\"version\":{\"minimumVersionRequired\":\"" + minimumVersion + "\"}}}";
        return new Gson().fromJson(json, Settings.class).isUpgradeRequired();
    }

    @Test
    public void upgradeIsRequiredOnlyForANewerMinimumVersion() {
        assertTrue(upgradeRequired("2.19"));
        assertTrue(upgradeRequired("2.18.9.1"));
        assertFalse(upgradeRequired("2.18.9"));
        // segments compare as numbers: 18 is newer than 9
        assertFalse(upgradeRequired("2.9.0"));
        assertFalse(upgradeRequired(""));
    }
}
