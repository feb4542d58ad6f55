/*
 * Walks a featured-page array once, and sends each section to
 * EditorialCollectionParser.parseCollection according to its slug. The section lands in one of
 * five fields, and a getter returns null when its slug never appeared. The has-items checks read
 * these fields, except for continue watching, which asks MyVideosManager.
 */
package com.veltavo.discoverygo.models.api.parsers.pages;

import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.Featured;
import com.veltavo.discoverygo.models.api.parsers.EditorialCollectionParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a featured page: an array of collections, each named by its slug (featured, recent,
 * shortform, recommended, popular). Home's continue-watching row follows the user's own
 * continue-watching list instead.
 */
public class FeaturedPageParser {
    private Featured mFeatured;
    private EditorialCollection mRecent;
    private EditorialCollection mShortform;
    private EditorialCollection mRecommended;
    private EditorialCollection mPopular;

    public FeaturedPageParser(JSONArray json) throws JSONException {
        for (int i = 0; i < json.length(); i++) {
            JSONObject section = json.getJSONObject(i);
            // optString gives "" when a section has no slug, so that section falls to default and
            // is ignored, as are unknown slugs.
            switch (section.optString("slug")) {
                case "featured":
                    // Only the featured section is parsed as Featured, and the other four are
                    // parsed as plain EditorialCollection. A later section with the same slug
                    // replaces an earlier one.
                    mFeatured = EditorialCollectionParser.parseCollection(section, Featured.class);
                    break;
                case "recent":
                    mRecent = EditorialCollectionParser.parseCollection(section, EditorialCollection.class);
                    break;
                case "shortform":
                    mShortform = EditorialCollectionParser.parseCollection(section, EditorialCollection.class);
                    break;
                case "recommended":
                    mRecommended = EditorialCollectionParser.parseCollection(section, EditorialCollection.class);
                    break;
                case "popular":
                    mPopular = EditorialCollectionParser.parseCollection(section, EditorialCollection.class);
                    break;
                default:
                    break;
            }
        }
    }

    public Featured getFeatured() {
        return mFeatured;
    }

    public EditorialCollection getRecent() {
        return mRecent;
    }

    public EditorialCollection getShortform() {
        return mShortform;
    }

    public EditorialCollection getRecommended() {
        return mRecommended;
    }

    public EditorialCollection getPopular() {
        return mPopular;
    }

    public boolean hasShortformItems() {
        return hasItems(mShortform);
    }

    public boolean hasPopularItems() {
        return hasItems(mPopular);
    }

    /**
     * Ignores the parsed page entirely, and is true whenever the continue-watching manager holds
     * entries.
     */
    public boolean hasContinueWatchingItems() {
        return !MyVideosManager.getContinueWatchingManager().isEmpty2();
    }

    /**
     * True only for a non-null collection with a non-null, non-empty list. For example, a
     * "popular" section with "items": [] gives false.
     */
    private static boolean hasItems(EditorialCollection collection) {
        return collection != null && collection.getItems() != null && !collection.getItems().isEmpty();
    }
}
