package com.veltavo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stand-in server's content: reads catalogue.json (networks, genres, shows, videos, clip
 * categories, curated lists, collections, live streams, welcome pages, affiliates, messages and
 * settings) and turns its records into the JSON objects the app and the SDK parse, each with links
 * (app relations of RelEnum, images, play/stream links) that point back at the server.
 */
final class Catalogue {

    /**
     * The SDK's video types (its runtime type labels; "special" and "series" name shows there): a
     * video of another kind (clip, special) travels as the SDK's plain video, "episode".
     */
    private static final List<String> SDK_VIDEO_TYPES = List.of("episode", "limited", "event", "preview");

    private final JsonObject data;
    final Map<String, JsonObject> networks = new LinkedHashMap<>();
    final Map<String, JsonObject> genres = new LinkedHashMap<>();
    final Map<String, JsonObject> shows = new LinkedHashMap<>();
    final Map<String, JsonObject> videos = new LinkedHashMap<>();
    final Map<String, JsonObject> categories = new LinkedHashMap<>();
    final Map<String, JsonObject> curatedLists = new LinkedHashMap<>();
    final Map<String, JsonObject> liveStreams = new LinkedHashMap<>();
    final Map<String, JsonObject> affiliates = new LinkedHashMap<>();
    final Map<String, JsonObject> manuals = new LinkedHashMap<>();

    Catalogue(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        index("networks", "code", networks);
        index("genres", "id", genres);
        index("shows", "id", shows);
        index("videos", "id", videos);
        index("clipCategories", "id", categories);
        index("curatedLists", "id", curatedLists);
        index("liveStreams", "id", liveStreams);
        index("affiliates", "id", affiliates);
        index("manuals", "id", manuals);
    }

    private void index(String name, String key, Map<String, JsonObject> into) {
        for (JsonElement e : data.getAsJsonArray(name)) {
            into.put(e.getAsJsonObject().get(key).getAsString(), e.getAsJsonObject());
        }
    }

    JsonObject section(String name) {
        return data.getAsJsonObject(name).deepCopy();
    }

    JsonArray array(String name) {
        return data.getAsJsonArray(name).deepCopy();
    }

    // ---- queries -------------------------------------------------------------------------------

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    List<JsonObject> showsWhere(Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : shows.values()) {
            if (filter.test(s)) {
                out.add(s);
            }
        }
        out.sort(order);
        return out;
    }

    List<JsonObject> videosWhere(Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : videos.values()) {
            if (filter.test(v)) {
                out.add(v);
            }
        }
        out.sort(order);
        return out;
    }

    static final Comparator<JsonObject> BY_NAME = Comparator.comparing(o -> str(o, "name").toLowerCase());
    static final Comparator<JsonObject> NEWEST_FIRST = Comparator.comparing((JsonObject o) -> str(o, "airDate")).reversed();
    static final Comparator<JsonObject> EPISODE_ORDER = Comparator
            .comparingInt((JsonObject o) -> o.has("season") ? o.get("season").getAsInt() : 0)
            .thenComparingInt(o -> o.has("episodeNumber") ? o.get("episodeNumber").getAsInt() : 0);

    JsonObject showOf(JsonObject video) {
        return shows.get(str(video, "show"));
    }

    // ---- rendering: the app's (and SDK's) JSON, links pointing at base ----------------------------

    static JsonObject link(String rel, String href) {
        JsonObject l = new JsonObject();
        l.addProperty("rel", rel);
        l.addProperty("href", href);
        return l;
    }

    /** An image object whose links are the app's image relations; {width} stays for the client. */
    static JsonObject image(String base, String kind, String id) {
        JsonObject image = new JsonObject();
        image.addProperty("id", kind + "-" + id);
        JsonArray links = new JsonArray();
        for (RelEnum rel : new RelEnum[]{RelEnum.IMAGE_16x9, RelEnum.IMAGE_1x1, RelEnum.IMAGE_3x2, RelEnum.IMAGE_4x3, RelEnum.IMAGE_ORIGINAL}) {
            String aspect = rel.getValue().substring("image_".length());
            links.add(link(rel.getValue(), base + "/images/" + kind + "/" + id + "?aspect=" + aspect + "&width={width}&height={height}"));
        }
        image.add("links", links);
        return image;
    }

    /** An image object that also carries the logo URLs (colour, greyscale, white, on the TLS listener: the app's Image forces them to https). */
    static JsonObject logoImage(String base, String kind, String id) {
        JsonObject image = image(base, kind, id);
        String logo = StubServer.tlsBase(base) + "/images/" + kind + "/" + id + "-logo?aspect=3x2&width=300&tone=";
        image.addProperty("logoColorUrl", logo + "color");
        image.addProperty("logoGreyscaleUrl", logo + "grey");
        image.addProperty("logoWhiteUrl", logo + "white");
        return image;
    }

    /** A network as embedded in other objects. */
    JsonObject networkRef(String base, String code) {
        JsonObject n = networks.get(code);
        JsonObject ref = new JsonObject();
        for (String key : new String[]{"id", "name", "code", "slug", "primary"}) {
            ref.add(key, n.get(key));
        }
        ref.add("image", logoImage(base, "networks", code));
        return ref;
    }

    JsonObject network(String base, JsonObject n) {
        JsonObject out = n.deepCopy();
        String code = str(n, "code");
        out.addProperty("type", "network");
        out.add("image", logoImage(base, "networks", code));
        JsonObject logo = new JsonObject();
        logo.addProperty("type", "gologo");
        JsonArray platforms = new JsonArray();
        platforms.add("android");
        logo.add("platforms", platforms);
        logo.add("image", image(base, "networks", code + "-gologo"));
        JsonArray alternateImages = new JsonArray();
        alternateImages.add(logo);
        out.add("alternateImages", alternateImages);
        JsonObject color = new JsonObject();
        color.addProperty("type", "color3");
        color.addProperty("color", str(n, "color"));
        JsonArray colors = new JsonArray();
        colors.add(color);
        out.add("alternateColors", colors);
        JsonArray links = new JsonArray();
        links.add(link(RelEnum.FEATURED_PAGE.getValue(), base + "/api/featured?network=" + code));
        links.add(link(RelEnum.SHOWS_BY_NAME.getValue(), base + "/api/shows?sort=name&network=" + code));
        links.add(link(RelEnum.SHOWS_BY_AIRDATE.getValue(), base + "/api/shows?sort=airDate&network=" + code));
        links.add(link(RelEnum.LIVESTREAMS.getValue(), base + "/api/livestreams?network=" + code));
        out.add("links", links);
        return out;
    }

    JsonObject genre(String base, JsonObject g) {
        JsonObject out = g.deepCopy();
        String id = str(g, "id");
        out.addProperty("type", "genre");
        out.add("image", image(base, "genres", id));
        JsonObject logo = new JsonObject();
        logo.addProperty("colorUrl", base + "/images/genres/" + id + "-logo?aspect=1x1&width=200&tone=color");
        logo.addProperty("greyscaleUrl", base + "/images/genres/" + id + "-logo?aspect=1x1&width=200&tone=grey");
        out.add("logo", logo);
        JsonArray links = new JsonArray();
        links.add(link(RelEnum.SELF.getValue(), base + "/api/genres/" + id));
        links.add(link(RelEnum.SHOWS.getValue(), base + "/api/genres/" + id + "/shows?sort=name"));
        out.add("links", links);
        return out;
    }

    private JsonArray genreRefs(String base, JsonObject show) {
        JsonArray out = new JsonArray();
        for (String id : strings(show, "genres")) {
            out.add(genre(base, genres.get(id)));
        }
        return out;
    }

    JsonObject show(String base, JsonObject s) {
        String id = str(s, "id");
        String code = str(s, "network");
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "name", "slug", "description", "about", "tunein", "airDate", "twitter"}) {
            out.add(key, s.get(key));
        }
        out.addProperty("type", "series");
        out.addProperty("authenticated", false);
        JsonArray networkList = new JsonArray();
        networkList.add(networkRef(base, code));
        out.add("networks", networkList);
        out.add("genres", genreRefs(base, s));
        out.add("image", image(base, "shows", id));
        // a show's store info names its three stores (the catalogue lists no store app)
        JsonObject storeInfo = new JsonObject();
        for (String store : new String[]{"googlePlay", "iTunes", "amazon"}) {
            storeInfo.add(store, new JsonObject());
        }
        out.add("storeInfo", storeInfo);
        JsonArray seasons = new JsonArray();
        for (JsonElement n : s.getAsJsonArray("seasons")) {
            seasons.add(season(base, id, n.getAsInt()));
        }
        out.add("seasons", seasons);
        JsonArray links = new JsonArray();
        links.add(link(RelEnum.SELF.getValue(), base + "/api/shows/" + id));
        links.add(link(RelEnum.SHOW_PAGE.getValue(), base + "/api/shows/" + id + "/page?network={networkId}"));
        links.add(link(RelEnum.MORE_SHOWS.getValue(), base + "/api/shows/" + id + "/more"));
        links.add(link(RelEnum.CLIPS_CATEGORIES.getValue(), base + "/api/shows/" + id + "/categories"));
        links.add(link(RelEnum.CLIPS.getValue(), base + "/api/shows/" + id + "/clips"));
        links.add(link(RelEnum.EPISODES.getValue(), base + "/api/shows/" + id + "/episodes"));
        out.add("links", links);
        return out;
    }

    static JsonObject season(String base, String showId, int number) {
        JsonObject season = new JsonObject();
        season.addProperty("id", showId + "-season-" + number);
        season.addProperty("name", "Season " + number);
        season.addProperty("type", "season");
        season.addProperty("number", number);
        JsonArray links = new JsonArray();
        links.add(link(RelEnum.EPISODES.getValue(), base + "/api/shows/" + showId + "/seasons/" + number + "/episodes"));
        season.add("links", links);
        return season;
    }

    /** The short show object a video or curated list carries. */
    private JsonObject showRef(String base, JsonObject s) {
        JsonObject full = show(base, s);
        full.remove("seasons");
        full.remove("genres");
        return full;
    }

    JsonObject video(String base, JsonObject v) {
        String id = str(v, "id");
        JsonObject s = showOf(v);
        String code = str(s, "network");
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "name", "type", "airDate", "duration", "episodeNumber"}) {
            if (v.has(key)) {
                out.add(key, v.get(key));
            }
        }
        out.addProperty("slug", id);
        out.addProperty("adVideoId", "ad-" + id);
        // the catalogue marks the videos that need a signed-in provider ("authenticated": true)
        boolean locked = v.has("authenticated") && v.get("authenticated").getAsBoolean();
        out.addProperty("authenticated", locked);
        JsonObject description = new JsonObject();
        description.addProperty("standard", str(v, "description"));
        description.addProperty("detailed", str(v, "description") + " From " + str(s, "name") + ".");
        out.add("description", description);
        out.add("show", showRef(base, s));
        if (v.has("season")) {
            out.add("season", season(base, str(s, "id"), v.get("season").getAsInt()));
        }
        JsonArray networkList = new JsonArray();
        // the video's network carries the video's air date on that network
        JsonObject network = networkRef(base, code);
        network.add("airDate", v.get("airDate"));
        networkList.add(network);
        out.add("networks", networkList);
        out.add("genres", genreRefs(base, s));
        if (v.has("category")) {
            JsonArray cats = new JsonArray();
            cats.add(category(base, categories.get(str(v, "category"))));
            out.add("categories", cats);
        }
        JsonObject parental = new JsonObject();
        parental.addProperty("rating", "TV-PG");
        parental.add("contentLabels", new JsonArray());
        out.add("parental", parental);
        // Every video is licensed for a year from its air date (the app shows the expiry from it)
        JsonObject license = new JsonObject();
        license.addProperty("startDate", str(v, "airDate"));
        license.addProperty("endDate", java.time.Instant.parse(str(v, "airDate")).plus(java.time.Duration.ofDays(365)).toString());
        out.add("license", license);
        out.add("image", image(base, "videos", id));
        JsonArray links = new JsonArray();
        links.add(link(RelEnum.SELF.getValue(), base + "/api/videos/" + id));
        links.add(link(RelEnum.SHOW_PAGE.getValue(), base + "/api/shows/" + str(s, "id") + "/page?network={networkId}"));
        links.add(link(RelEnum.CLIPS.getValue(), base + "/api/shows/" + str(s, "id") + "/clips"));
        links.add(link(RelEnum.MORE_EPISODES.getValue(), base + "/api/videos/" + id + "/more?embed.offset=0"));
        if (!locked || Auth.signedIn()) { // the play link only where the request's token entitles it
            links.add(link("play_" + code, base + "/api/videos/" + id + "/play"));
        }
        links.add(link("ssdai_" + code, base + "/api/streams/" + id + "{?adCustomerId,adNetworkId,adProfile,adCsid,adCaid,adKeyValues,adSssb,hlsVersion}"));
        out.add("links", links);
        return out;
    }

    JsonObject category(String base, JsonObject c) {
        JsonObject out = c.deepCopy();
        out.remove("show");
        out.addProperty("type", "category");
        JsonArray links = new JsonArray();
        links.add(link(RelEnum.CLIPS_BY_CATEGORY.getValue(), base + "/api/shows/" + str(c, "show") + "/clips?category=" + str(c, "id")));
        out.add("links", links);
        return out;
    }

    JsonObject curatedList(String base, JsonObject c) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"id", "name", "slug", "description"}) {
            out.add(key, c.get(key));
        }
        out.addProperty("type", "curatedlist");
        out.add("image", image(base, "curatedlists", str(c, "id")));
        JsonArray links = new JsonArray();
        links.add(link(RelEnum.SELF.getValue(), base + "/api/curatedlists/" + str(c, "id")));
        out.add("links", links);
        return out;
    }

    /** A promo tile (the app's Manual): name, tunein, the href it opens and an image. */
    JsonObject manual(String base, JsonObject m) {
        JsonObject out = m.deepCopy();
        out.addProperty("type", "manual");
        out.add("image", image(base, "manuals", str(m, "id")));
        return out;
    }

    JsonObject liveStream(String base, JsonObject l) {
        String code = str(l, "network");
        JsonObject out = l.deepCopy();
        out.remove("network");
        out.addProperty("type", "livestream");
        boolean locked = l.has("authenticated") && l.get("authenticated").getAsBoolean();
        out.addProperty("authenticated", locked);
        JsonArray networkList = new JsonArray();
        networkList.add(networkRef(base, code));
        out.add("networks", networkList);
        out.add("image", image(base, "livestreams", str(l, "id")));
        JsonArray links = new JsonArray();
        links.add(link(RelEnum.SELF.getValue(), base + "/api/livestreams/" + str(l, "id")));
        if (!locked || Auth.signedIn()) {
            links.add(link("play_" + code, base + "/api/livestreams/" + str(l, "id") + "/play"));
        }
        links.add(link("ssdai_" + code, base + "/api/streams/live/" + str(l, "id") + "{?adCustomerId,adNetworkId,adProfile,adCsid,adCaid,adKeyValues,hlsVersion}"));
        out.add("links", links);
        return out;
    }

    JsonObject affiliate(String base, JsonObject a) {
        String id = str(a, "id");
        JsonObject out = a.deepCopy();
        out.addProperty("type", "affiliate");
        out.remove("allowWV");
        out.add("image", logoImage(base, "affiliates", id));
        JsonArray links = new JsonArray();
        String clientId = str(a, "authClientId");
        // auth_client_id after the first parameter: the app reads it by splitting the whole href on '&'
        String authorize = StubServer.authBase(base) + "/auth/authorize?client_id={clientId}&redirect_uri={redirectUri}&state={state}&networks={networksCode}&auth_client_id=" + clientId;
        links.add(link(RelEnum.AUTHORIZE.getValue(), authorize));
        // a provider whose sign-in page refuses the WebView says so in AUTHORIZE_MOBILE (the app then opens Custom Tabs)
        links.add(link(RelEnum.AUTHORIZE_MOBILE.getValue(), authorize + "&mobile=true" + (a.has("allowWV") ? "&allowWV=" + a.get("allowWV").getAsBoolean() : "")));
        links.add(link(RelEnum.LOGOUT.getValue(), base + "/auth/logout?auth_client_id=" + clientId));
        out.add("links", links);
        return out;
    }

    /** An {type, item} entry of a collection, as FeaturedItemDeserializer and CollectionItem read it. */
    JsonObject collectionItem(String base, String type, String id) {
        JsonObject entry = new JsonObject();
        entry.addProperty("type", type);
        switch (type) {
            case "show": entry.add("item", show(base, shows.get(id))); break;
            case "video": entry.add("item", video(base, videos.get(id))); break;
            case "curatedlist": entry.add("item", curatedList(base, curatedLists.get(id))); break;
            case "genre": entry.add("item", genre(base, genres.get(id))); break;
            case "manual": entry.add("item", manual(base, manuals.get(id))); break;
            default: throw new IllegalArgumentException("unknown collection item type " + type);
        }
        return entry;
    }

    // ---- the SDK's forms -----------------------------------------------------------------------

    /** A video as the SDK's Video/MediaContent reads it: its runtime type label and i_Networks. */
    JsonObject sdkVideo(String base, JsonObject v) {
        JsonObject out = video(base, v);
        if (!SDK_VIDEO_TYPES.contains(str(v, "type"))) {
            out.addProperty("type", "episode");
        }
        out.add("i_Networks", out.get("networks"));
        return out;
    }

    JsonObject sdkShow(String base, JsonObject s) {
        JsonObject out = show(base, s);
        out.add("i_Networks", out.get("networks"));
        return out;
    }
}
