/*
 * Holds the parsed settings document, where entries wraps the features and freewheel objects. Each
 * getter returns whatever was stored, or null when nothing set that field.
 */
package com.veltavo.models.api;

import com.veltavo.models.Freewheel;

/**
 * The SDK settings document (relation "settings"): {"entries":{"features":{..},"freewheel":{..}}}.
 */
public class ServiceSettings
{
    public static class Entries
    {
        private ServiceFeatures features;

        private Freewheel freewheel;

        public ServiceFeatures getFeatures()
        {
            return features;
        }

        public Freewheel getFreewheel()
        {
            return freewheel;
        }
    }

    private Entries entries;

    public Entries getEntries()
    {
        return entries;
    }
}
