package com.veltavo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-user state of the stand-in server, in memory: the tokens it issued (token -> user), playback
 * markers (by video id) and the user lists (watch later, favorites) holding the objects the client
 * sent. The newest entry comes first.
 */
final class UserLists {

    static final String WATCH_LATER = "watchlater";
    static final String FAVORITES = "favorites";

    private final Map<String, String> tokenUsers = new HashMap<>();
    private final Map<String, LinkedHashMap<String, JsonObject>> markers = new HashMap<>();
    private final Map<String, LinkedHashMap<String, JsonObject>> lists = new HashMap<>();

    private static LinkedHashMap<String, JsonObject> bucket(Map<String, LinkedHashMap<String, JsonObject>> all, String key) {
        return all.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }

    /** Keeps each marker under its video id; a newer marker for the same video replaces the older. */
    synchronized int addMarkers(String user, JsonArray sent) {
        LinkedHashMap<String, JsonObject> mine = bucket(markers, user);
        int added = 0;
        for (JsonElement e : sent) {
            JsonObject marker = e.getAsJsonObject().deepCopy();
            String videoId = Catalogue.str(marker, "i_VideoId");
            if (videoId == null) {
                continue;
            }
            if (Catalogue.str(marker, "i_UserId") == null) {
                marker.addProperty("i_UserId", user);
            }
            mine.remove(videoId);
            mine.put(videoId, marker);
            added++;
        }
        return added;
    }

    /** The user's markers, newest first. */
    synchronized List<JsonObject> markers(String user) {
        List<JsonObject> out = new ArrayList<>(bucket(markers, user).values());
        java.util.Collections.reverse(out);
        return out;
    }

    /** Adds the sent objects (deduplicated by id); returns how many were new. */
    synchronized int add(String list, String user, JsonArray sent) {
        LinkedHashMap<String, JsonObject> mine = bucket(lists, list + "/" + user);
        int added = 0;
        for (JsonElement e : sent) {
            JsonObject item = e.getAsJsonObject();
            String id = idOf(item);
            if (id == null) {
                continue;
            }
            if (mine.remove(id) == null) {
                added++;
            }
            mine.put(id, item.deepCopy());
        }
        return added;
    }

    synchronized void replace(String list, String user, JsonArray sent) {
        bucket(lists, list + "/" + user).clear();
        add(list, user, sent);
    }

    /** Removes the given ids; returns how many were there. */
    synchronized int remove(String list, String user, Collection<String> ids) {
        LinkedHashMap<String, JsonObject> mine = bucket(lists, list + "/" + user);
        int removed = 0;
        for (String id : ids) {
            if (mine.remove(id) != null) {
                removed++;
            }
        }
        return removed;
    }

    synchronized List<JsonObject> items(String list, String user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject item : bucket(lists, list + "/" + user).values()) {
            out.add(item.deepCopy());
        }
        java.util.Collections.reverse(out);
        return out;
    }

    /** Remembers whose token this is (the access token the server issued -> the user's id). */
    synchronized void issued(String token, String user) {
        tokenUsers.put(token, user);
    }

    /** The user a token was issued for; null for a token this server did not issue. */
    synchronized String userOf(String token) {
        return tokenUsers.get(token);
    }

    synchronized void clear() {
        tokenUsers.clear();
        markers.clear();
        lists.clear();
    }

    static String idOf(JsonObject item) {
        String id = Catalogue.str(item, "id");
        return id != null ? id : Catalogue.str(item, "videoId");
    }
}
