/*
 * Turns a featured-item JSON object into a FeaturedItem whose item holds the concrete Content
 * subclass named by the object's type field. The type text is mapped through TypeEnum to a class,
 * the whole object is parsed with GsonUtility's shared Gson, and its item is then set from a
 * second parse of the nested item object as that class. Types outside the four handled cases
 * produce null instead of a FeaturedItem.
 */
package com.veltavo.serialization;

import com.veltavo.ads.GsonUtility;
import com.veltavo.models.api.Content;
import com.veltavo.models.api.CuratedList;
import com.veltavo.models.api.FeaturedItem;
import com.veltavo.models.api.Show;
import com.veltavo.models.api.Video;
import com.veltavo.models.enums.TypeEnum;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public final class FeaturedItemDeserializer implements JsonDeserializer<FeaturedItem> {
    @Override
    public final FeaturedItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Throws IllegalStateException when json is not an object. A missing type field makes get
        // return null and getAsString throw NullPointerException; a missing item leaves jsonItem
        // null.
        final JsonObject featuredItemJson = json.getAsJsonObject();
        final JsonObject jsonItem = featuredItemJson.getAsJsonObject("item");
        final String contentType = featuredItemJson.get("type").getAsString();
        final Class<?> contentClass;

        // GENRE falls back to the base Content class; any other value leaves contentClass null.
        switch (TypeEnum.fromValue(contentType)) {
            case SHOW:
                contentClass = Show.class;
                break;
            case VIDEO:
                contentClass = Video.class;
                break;
            case CURATED_LIST:
                contentClass = CuratedList.class;
                break;
            case GENRE:
                contentClass = Content.class;
                break;
            default:
                contentClass = null;
                break;
        }

        if (contentClass != null) {
            // The outer parse fills every other field; whatever it put in item is overwritten on
            // the next line.
            final FeaturedItem featuredItem = GsonUtility.getGson().fromJson(featuredItemJson, FeaturedItem.class);
            // The cast requires the chosen class to be Content or a subclass. A null jsonItem
            // makes Gson return null, so the item is set to null.
            featuredItem.setItem((Content) GsonUtility.getGson().fromJson(jsonItem, contentClass));
            return featuredItem;
        }
        return null;
    }
}
