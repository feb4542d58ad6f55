package com.veltavo.discoverygo.models.api.parsers;

import com.google.gson.Gson;
import com.veltavo.ads.GsonUtility;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.Manual;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.interfaces.ICollection;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Reads a collection of the API: {name, slug, items: [{type, item}], embedPagination}. Each
 * entry's item is read as the content class its type names. A JSON array holds the collection as
 * its first element.
 */
public class EditorialCollectionParser {
    private final EditorialCollection mCollection;

    public EditorialCollectionParser(JSONArray json) throws JSONException {
        this(json.getJSONObject(0));
    }

    public EditorialCollectionParser(JSONObject json) throws JSONException {
        mCollection = parseCollection(json, EditorialCollection.class);
    }

    public EditorialCollection getCollection() {
        return mCollection;
    }

    /**
     * Parses the collection object as type, then sets each entry's item from its "type".
     */
    public static <T extends ICollection> T parseCollection(JSONObject json, Class<T> type) throws JSONException {
        Gson gson = GsonUtility.getGson();
        T collection = gson.fromJson(json.toString(), type);
        JSONArray items = json.optJSONArray("items");
        List<?> entries = collection.getItems();
        if (items != null && entries != null) {
            for (int i = 0; i < items.length() && i < entries.size(); i++) {
                JSONObject entry = items.getJSONObject(i);
                if (entries.get(i) instanceof CollectionItem && entry.has("item")) {
                    ((CollectionItem) entries.get(i)).setItem(parseContent(entry.optString("type"), entry.getJSONObject("item")));
                }
            }
        }
        return collection;
    }

    /**
     * show, curatedlist, genre and manual have their own classes; every other type is a video.
     */
    public static IContentModel parseContent(String contentType, JSONObject item) {
        Class<? extends IContentModel> contentClass;
        switch (contentType) {
            case "show":
                contentClass = Show.class;
                break;
            case "curatedlist":
                contentClass = Curatedlist.class;
                break;
            case "genre":
                contentClass = Genre.class;
                break;
            case "manual":
                contentClass = Manual.class;
                break;
            default:
                contentClass = Video.class;
                break;
        }
        return GsonUtility.getGson().fromJson(item.toString(), contentClass);
    }
}
