/*
 * Holds the settings document as nested Serializable holders, which Gson fills from the matching
 * keys. A holder or value is null when its key is absent, and the int values are 0. The affiliates
 * map is the exception, set after parsing through its setter.
 */
package com.veltavo.discoverygo.models.api.settings;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The entries of the SETTINGS document.
 */
public class Entries implements Serializable {
    private Version version;
    private ChromecastInfo chromecastInfo;
    private Store store;
    private Affiliates affiliates;
    private Events events;
    private Features features;

    public Version getVersion() {
        return version;
    }

    public ChromecastInfo getChromecastInfo() {
        return chromecastInfo;
    }

    public Store getStore() {
        return store;
    }

    public Affiliates getAffiliates() {
        return affiliates;
    }

    public Events getEvents() {
        return events;
    }

    public Features getFeatures() {
        return features;
    }

    public static class Version implements Serializable {
        private String minimumVersionRequired;

        public String getMinimumVersionRequired() {
            return minimumVersionRequired;
        }
    }

    public static class ChromecastInfo implements Serializable {
        private String applicationID;

        public String getApplicationID() {
            return applicationID;
        }
    }

    public static class Store implements Serializable {
        private String downloadUrl;

        public String getDownloadUrl() {
            return downloadUrl;
        }
    }

    /**
     * The affiliates object as flat key/value strings (e.g. "<authClientId>_logoUrl"), filled in
     * by GsonRequest from the raw JSON.
     */
    public static class Affiliates implements Serializable {
        /**
         * Declared as HashMap, the same type the setter takes and the getter returns.
         */
        private HashMap<String, String> logoMap;

        public HashMap<String, String> getLogoMap() {
            return logoMap;
        }

        public void setLogoMap(HashMap<String, String> logoMap) {
            this.logoMap = logoMap;
        }
    }

    public static class Events implements Serializable {
        /**
         * Both values are in milliseconds, while MediaAnalytics keeps its intervals in seconds, so
         * a value such as 30000 must become 30 when copied there. A missing key leaves 0.
         */
        private int batchFrequencyInMs;
        private int playbackProgressFrequencyInMs;

        public int getBatchFrequencyInMs() {
            return batchFrequencyInMs;
        }

        public int getPlaybackProgressFrequencyInMs() {
            return playbackProgressFrequencyInMs;
        }
    }

    public static class Features implements Serializable {
        /**
         * Null when the features object has no roadblock.
         */
        private Roadblock roadblock;

        public Roadblock getRoadblock() {
            return roadblock;
        }
    }
}
