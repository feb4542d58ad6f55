/*
 * Walks a show-page array once, and reads each section according to its "type" field. "show" and
 * "preview" are each parsed with Gson from the section's "item" object. "seasons" appends Season
 * objects, "episodes" parses the whole section as SeasonEpisode, and "moreshows" goes through
 * EditorialCollectionParser.parseCollection so its entries get typed items. Getters return null
 * for parts that did not appear, except for the seasons list.
 */
package com.veltavo.discoverygo.models.api.parsers.pages;

import com.veltavo.ads.GsonUtility;
import com.veltavo.discoverygo.models.api.Moreshows;
import com.veltavo.discoverygo.models.api.Season;
import com.veltavo.discoverygo.models.api.SeasonEpisode;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.parsers.EditorialCollectionParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a show page: an array of parts named by their type. "show" and "preview" hold one item,
 * "seasons" the show's seasons, "episodes" the latest season's episodes, "moreshows" the related
 * shows.
 */
public class ShowPageParser {
    private Show mShow;
    private Video mPreview;
    /**
     * Starts empty, so getAllSeasons never returns null, and two "seasons" sections would be
     * joined into one list.
     */
    private List<Season> mSeasons = new ArrayList<>();
    private SeasonEpisode mEpisodes;
    private Moreshows mMoreshows;

    public ShowPageParser(JSONArray json) throws JSONException {
        for (int i = 0; i < json.length(); i++) {
            JSONObject section = json.getJSONObject(i);
            // items is read for every section but used only by "seasons". A seasons section
            // without an items array leaves items null, so items.length() throws
            // NullPointerException.
            JSONArray items = section.optJSONArray("items");
            switch (section.optString("type")) {
                case "show":
                    // getJSONObject throws JSONException when a show or preview section has no
                    // "item" object. A repeated section replaces the earlier value.
                    mShow = GsonUtility.getGson().fromJson(section.getJSONObject("item").toString(), Show.class);
                    break;
                case "preview":
                    mPreview = GsonUtility.getGson().fromJson(section.getJSONObject("item").toString(), Video.class);
                    break;
                case "seasons":
                    for (int s = 0; s < items.length(); s++) {
                        mSeasons.add(GsonUtility.getGson().fromJson(items.getJSONObject(s).toString(), Season.class));
                    }
                    break;
                case "episodes":
                    // The whole section object, not just its items, is handed to Gson here.
                    mEpisodes = GsonUtility.getGson().fromJson(section.toString(), SeasonEpisode.class);
                    break;
                case "moreshows":
                    // Goes through parseCollection so that each more-shows entry's item is read as
                    // the class its type names.
                    mMoreshows = EditorialCollectionParser.parseCollection(section, Moreshows.class);
                    break;
                default:
                    break;
            }
        }
    }

    public Show getShow() {
        return mShow;
    }

    public Video getPreview() {
        return mPreview;
    }

    public List<Season> getAllSeasons() {
        return mSeasons;
    }

    public SeasonEpisode getEpisodes() {
        return mEpisodes;
    }

    public Moreshows getMoreshows() {
        return mMoreshows;
    }
}
