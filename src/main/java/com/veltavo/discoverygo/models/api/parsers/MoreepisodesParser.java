/*
 * Parses the first object of a JSON array as a Moreepisodes collection through
 * EditorialCollectionParser.parseCollection, so each entry's item gets its type-specific class. An
 * empty array makes getJSONObject(0) throw JSONException.
 */
package com.veltavo.discoverygo.models.api.parsers;

import com.veltavo.discoverygo.models.api.Moreepisodes;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads the more-episodes collection, the first element of the array.
 */
public class MoreepisodesParser {
    private final Moreepisodes mMoreepisodes;

    public MoreepisodesParser(JSONArray json) throws JSONException {
        mMoreepisodes = EditorialCollectionParser.parseCollection(json.getJSONObject(0), Moreepisodes.class);
    }

    public Moreepisodes getMoreepisodes() {
        return mMoreepisodes;
    }
}
