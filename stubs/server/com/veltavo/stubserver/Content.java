package com.veltavo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltavo.stubserver.StubServer.Call;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.veltavo.stubserver.Catalogue.str;

/**
 * The stand-in server's catalogue routes under /api: featured page, collections, shows, genres,
 * seasons' episodes, clips, videos, curated lists, live streams, search, affiliates and support
 * pages, plus the SDK's videos/shows by ids. Lists are paged (Link, X-Total-Count); collections that
 * come as a JSON array page their items through embedPagination.
 */
final class Content {

    private Content() {
    }

    static void answer(StubServer server, Call c, List<String> p) throws IOException {
        Catalogue cat = server.catalogue();
        String what = p.get(1);
        String id = p.size() > 2 ? p.get(2) : null;
        String sub = p.size() > 3 ? p.get(3) : null;
        switch (what) {
            case "featured": featuredPage(cat, c); return;
            case "collections": collection(cat, c, id); return;
            case "shows":
                if (id == null) {
                    showList(cat, c);
                } else if (id.equals("by-id")) {
                    List<JsonObject> found = byIds(cat.shows, c.qList("id"));
                    StubServer.paged(c, found, s -> cat.sdkShow(c.base, s));
                } else if (!cat.shows.containsKey(id)) {
                    StubServer.error(c, 404, "show_not_found", "No show with id " + id + ".");
                } else if (sub == null) {
                    single(c, cat.show(c.base, cat.shows.get(id)));
                } else {
                    showPart(cat, c, cat.shows.get(id), sub, p);
                }
                return;
            case "genres":
                if (id == null) {
                    StubServer.paged(c, new ArrayList<>(cat.genres.values()), g -> cat.genre(c.base, g));
                } else if (!cat.genres.containsKey(id)) {
                    StubServer.notFound(c);
                } else if (sub == null) {
                    single(c, cat.genre(c.base, cat.genres.get(id)));
                } else {
                    // a genre's shows, limited to the networks named in networks.code (a|b)
                    List<String> codes = c.qList("networks.code");
                    StubServer.paged(c, cat.showsWhere(s -> Catalogue.strings(s, "genres").contains(id)
                            && (codes.isEmpty() || codes.contains(str(s, "network"))), order(c)), s -> cat.show(c.base, s));
                }
                return;
            case "videos":
                if (id == null) {
                    StubServer.paged(c, byIds(cat.videos, c.qList("id")), v -> cat.sdkVideo(c.base, v));
                } else if (!cat.videos.containsKey(id)) {
                    StubServer.error(c, 404, "video_not_found", "No video with id " + id + ".");
                } else if (sub == null) {
                    single(c, cat.video(c.base, cat.videos.get(id)));
                } else if (sub.equals("more")) {
                    moreEpisodes(cat, c, cat.videos.get(id));
                } else if (sub.equals("play")) {
                    single(c, cat.video(c.base, cat.videos.get(id)));
                } else {
                    StubServer.notFound(c);
                }
                return;
            case "curatedlists":
                if (id == null || !cat.curatedLists.containsKey(id)) {
                    StubServer.error(c, 404, "curatedlist_not_found", "No curated list with id " + id + ".");
                } else {
                    JsonObject list = cat.curatedLists.get(id);
                    List<JsonObject> items = new ArrayList<>();
                    for (String videoId : Catalogue.strings(list, "videos")) {
                        items.add(cat.collectionItem(c.base, "video", videoId));
                    }
                    single(c, StubServer.embedPaged(c, cat.curatedList(c.base, list), items));
                }
                return;
            case "livestreams":
                if (id == null) {
                    String network = c.q("network");
                    List<JsonObject> all = new ArrayList<>();
                    for (JsonObject l : cat.liveStreams.values()) {
                        if (network == null || network.equals(str(l, "network"))) {
                            all.add(l);
                        }
                    }
                    StubServer.paged(c, all, l -> cat.liveStream(c.base, l));
                } else if (!cat.liveStreams.containsKey(id)) {
                    StubServer.notFound(c);
                } else {
                    // the stream itself, also for its play_<code> link
                    single(c, cat.liveStream(c.base, cat.liveStreams.get(id)));
                }
                return;
            case "search": search(cat, c); return;
            case "affiliates": affiliates(cat, c); return;
            case "affiliate-errors": affiliateErrors(cat, c); return;
            case "support": support(c, id); return;
            default: StubServer.notFound(c);
        }
    }

    private static void single(Call c, JsonObject item) throws IOException {
        JsonArray one = new JsonArray();
        one.add(item);
        StubServer.json(c, 200, one);
    }

    private static List<JsonObject> byIds(java.util.Map<String, JsonObject> all, List<String> ids) {
        List<JsonObject> out = new ArrayList<>();
        for (String id : new LinkedHashSet<>(ids)) {
            if (all.containsKey(id)) {
                out.add(all.get(id));
            }
        }
        return out;
    }

    /** sort=name (A-Z) or sort=airDate (newest first). */
    private static Comparator<JsonObject> order(Call c) {
        return "airDate".equalsIgnoreCase(c.q("sort", "name")) ? Catalogue.NEWEST_FIRST : Catalogue.BY_NAME;
    }

    private static void showList(Catalogue cat, Call c) throws IOException {
        String network = c.q("network");
        List<JsonObject> shows = cat.showsWhere(s -> network == null || network.equals(str(s, "network")), order(c));
        StubServer.paged(c, shows, s -> cat.show(c.base, s));
    }

    private static void showPart(Catalogue cat, Call c, JsonObject show, String sub, List<String> p) throws IOException {
        String showId = str(show, "id");
        switch (sub) {
            case "page": showPage(cat, c, show); return;
            case "more": moreShows(cat, c, show); return;
            case "categories": {
                List<JsonObject> cats = new ArrayList<>();
                for (JsonObject category : cat.categories.values()) {
                    if (showId.equals(str(category, "show"))) {
                        cats.add(category);
                    }
                }
                StubServer.paged(c, cats, k -> cat.category(c.base, k));
                return;
            }
            case "clips": {
                String category = c.q("category");
                StubServer.paged(c, cat.videosWhere(v -> showId.equals(str(v, "show")) && "clip".equals(str(v, "type"))
                        && (category == null || category.equals(str(v, "category"))), Catalogue.NEWEST_FIRST), v -> cat.video(c.base, v));
                return;
            }
            case "episodes": {
                StubServer.paged(c, episodes(cat, showId, null), v -> cat.video(c.base, v));
                return;
            }
            case "seasons":
                if (p.size() > 5 && p.get(5).equals("episodes")) {
                    int number = Integer.parseInt(p.get(4));
                    StubServer.paged(c, episodes(cat, showId, number), v -> cat.video(c.base, v));
                    return;
                }
                StubServer.notFound(c);
                return;
            default:
                StubServer.notFound(c);
        }
    }

    /** The show's numbered episodes (all seasons, or one), in season/episode order. */
    private static List<JsonObject> episodes(Catalogue cat, String showId, Integer season) {
        return cat.videosWhere(v -> showId.equals(str(v, "show")) && v.has("season") && v.has("episodeNumber")
                && (season == null || v.get("season").getAsInt() == season), Catalogue.EPISODE_ORDER);
    }

    /**
     * The show page as a JSON array of typed parts: the show, its seasons, its preview (if any),
     * the latest season's episodes, and more shows.
     */
    private static void showPage(Catalogue cat, Call c, JsonObject show) throws IOException {
        String showId = str(show, "id");
        JsonArray page = new JsonArray();
        page.add(part("show", cat.show(c.base, show)));
        JsonArray seasons = cat.show(c.base, show).getAsJsonArray("seasons");
        JsonObject seasonsPart = new JsonObject();
        seasonsPart.addProperty("type", "seasons");
        seasonsPart.add("items", seasons);
        page.add(seasonsPart);
        for (JsonObject v : cat.videosWhere(v -> showId.equals(str(v, "show")) && "preview".equals(str(v, "type")), Catalogue.NEWEST_FIRST)) {
            page.add(part("preview", cat.video(c.base, v)));
            break;
        }
        int latest = 0;
        for (com.google.gson.JsonElement n : show.getAsJsonArray("seasons")) {
            latest = Math.max(latest, n.getAsInt());
        }
        JsonObject episodes = new JsonObject();
        episodes.addProperty("type", "episodes");
        episodes.addProperty("seasonnumber", latest);
        JsonArray items = new JsonArray();
        for (JsonObject v : episodes(cat, showId, latest)) {
            items.add(cat.video(c.base, v));
        }
        episodes.add("items", items);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", items.size());
        episodes.add("episodesPagination", pagination);
        page.add(episodes);
        JsonObject more = new JsonObject();
        more.addProperty("type", "moreshows");
        JsonArray moreItems = new JsonArray();
        for (JsonObject s : related(cat, show)) {
            moreItems.add(cat.collectionItem(c.base, "show", str(s, "id")));
        }
        more.add("items", moreItems);
        page.add(more);
        StubServer.json(c, 200, page);
    }

    private static JsonObject part(String type, JsonObject item) {
        JsonObject part = new JsonObject();
        part.addProperty("type", type);
        part.add("item", item);
        return part;
    }

    /** Other shows sharing a genre with this one, A-Z. */
    private static List<JsonObject> related(Catalogue cat, JsonObject show) {
        Set<String> genres = new HashSet<>(Catalogue.strings(show, "genres"));
        return cat.showsWhere(s -> !str(s, "id").equals(str(show, "id"))
                && Catalogue.strings(s, "genres").stream().anyMatch(genres::contains), Catalogue.BY_NAME);
    }

    private static void moreShows(Catalogue cat, Call c, JsonObject show) throws IOException {
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject s : related(cat, show)) {
            items.add(cat.collectionItem(c.base, "show", str(s, "id")));
        }
        JsonObject collection = new JsonObject();
        collection.addProperty("id", str(show, "id") + "-more-shows");
        collection.addProperty("name", "More like " + str(show, "name"));
        collection.addProperty("type", "moreshows");
        single(c, StubServer.embedPaged(c, collection, items));
    }

    /**
     * The videos after this one: the next entries of the curated list named by curatedlist.id, else
     * the show's following episodes.
     */
    private static void moreEpisodes(Catalogue cat, Call c, JsonObject video) throws IOException {
        String videoId = str(video, "id");
        List<String> order = new ArrayList<>();
        String listId = c.q("curatedlist.id");
        if (listId != null && cat.curatedLists.containsKey(listId)) {
            order.addAll(Catalogue.strings(cat.curatedLists.get(listId), "videos"));
        } else {
            for (JsonObject v : episodes(cat, str(video, "show"), null)) {
                order.add(str(v, "id"));
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (String id : order.subList(order.indexOf(videoId) + 1, order.size())) {
            items.add(cat.collectionItem(c.base, "video", id));
        }
        JsonObject collection = new JsonObject();
        collection.addProperty("id", videoId + "-more-episodes");
        collection.addProperty("name", "Up next");
        collection.addProperty("type", "moreepisodes");
        single(c, StubServer.embedPaged(c, collection, items));
    }

    // featured page and collections -------------------------------------------------------------------

    private static boolean onNetwork(Catalogue cat, JsonObject entry, String network) {
        if (network == null) {
            return true;
        }
        String type = str(entry, "type");
        String id = str(entry, "id");
        if (type.equals("show")) {
            return network.equals(str(cat.shows.get(id), "network"));
        }
        if (type.equals("video")) {
            return network.equals(str(cat.showOf(cat.videos.get(id)), "network"));
        }
        return true;
    }

    private static List<JsonObject> items(Catalogue cat, Call c, JsonArray entries, String network) {
        List<JsonObject> out = new ArrayList<>();
        for (com.google.gson.JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if (onNetwork(cat, entry, network)) {
                out.add(cat.collectionItem(c.base, str(entry, "type"), str(entry, "id")));
            }
        }
        return out;
    }

    private static List<JsonObject> videoItems(Catalogue cat, Call c, List<JsonObject> videos) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : videos) {
            out.add(cat.collectionItem(c.base, "video", str(v, "id")));
        }
        return out;
    }

    /** A named collection with its items paged through embedPagination. */
    private static JsonObject collectionOf(Call c, String slug, String name, List<JsonObject> items, String network) {
        JsonObject collection = new JsonObject();
        collection.addProperty("id", slug);
        collection.addProperty("slug", slug);
        collection.addProperty("name", name);
        collection.addProperty("type", "collection");
        // next slices come from collections/{slug}, whichever page this collection is part of
        String url = c.base + "/api/collections/" + slug + (network == null ? "" : "?network=" + StubServer.encode(network));
        return StubServer.embedPaged(c, collection, items, url);
    }

    /** recent = the newest episodes, shortform = the newest clips (on the network, if one is named). */
    private static List<JsonObject> computed(Catalogue cat, Call c, String slug, String network) {
        boolean clips = slug.equals("shortform");
        return videoItems(cat, c, cat.videosWhere(v -> clips == "clip".equals(str(v, "type"))
                && (network == null || network.equals(str(cat.showOf(v), "network"))), Catalogue.NEWEST_FIRST));
    }

    /**
     * The featured page as a JSON array of collections, told apart by slug: featured, recent,
     * shortform, recommended, popular. network=code keeps that network's items.
     */
    private static void featuredPage(Catalogue cat, Call c) throws IOException {
        String network = c.q("network");
        JsonObject page = cat.section("featuredPage");
        JsonArray out = new JsonArray();
        out.add(collectionOf(c, "featured", "Featured", items(cat, c, page.getAsJsonArray("featured"), network), network));
        out.add(collectionOf(c, "recent", "Recent Episodes", computed(cat, c, "recent", network), network));
        out.add(collectionOf(c, "shortform", "Short Clips", computed(cat, c, "shortform", network), network));
        out.add(collectionOf(c, "recommended", "Recommended", items(cat, c, page.getAsJsonArray("recommended"), network), network));
        out.add(collectionOf(c, "popular", "Popular Shows", items(cat, c, page.getAsJsonArray("popular"), network), network));
        StubServer.json(c, 200, out);
    }

    /**
     * collections/{slug}: a catalogue collection (curated-lists, curated-row, watch-more) or one of
     * the featured page's (network=code keeps that network's items), as EditorialCollection[].
     */
    private static void collection(Catalogue cat, Call c, String slug) throws IOException {
        JsonObject all = cat.section("collections");
        JsonObject page = cat.section("featuredPage");
        String network = c.q("network");
        List<JsonObject> items;
        String name;
        if (slug != null && all.has(slug)) {
            name = str(all.getAsJsonObject(slug), "name");
            items = items(cat, c, all.getAsJsonObject(slug).getAsJsonArray("items"), network);
        } else if ("recent".equals(slug) || "shortform".equals(slug)) {
            name = slug.equals("recent") ? "Recent Episodes" : "Short Clips";
            items = computed(cat, c, slug, network);
        } else if (slug != null && page.has(slug)) {
            name = slug.substring(0, 1).toUpperCase(java.util.Locale.ROOT) + slug.substring(1);
            items = items(cat, c, page.getAsJsonArray(slug), network);
        } else {
            StubServer.error(c, 404, "collection_not_found", "No collection " + slug + ".");
            return;
        }
        JsonObject collection = collectionOf(c, slug, name, items, network);
        // EXPANDED_CURATED_LIST: the app shows the first entry's item, so the list comes as a curated list in a collection
        single(c, "true".equals(c.q("expanded")) ? expanded(slug, name, collection) : collection);
    }

    private static JsonObject expanded(String slug, String name, JsonObject list) {
        list.addProperty("type", "curatedlist");
        JsonObject entry = new JsonObject();
        entry.addProperty("type", "curatedlist");
        entry.add("item", list);
        JsonArray entries = new JsonArray();
        entries.add(entry);
        JsonObject collection = new JsonObject();
        collection.addProperty("id", slug);
        collection.addProperty("slug", slug);
        collection.addProperty("name", name);
        collection.addProperty("type", "collection");
        collection.add("items", entries);
        return collection;
    }

    // search, affiliates, support ------------------------------------------------------------------------

    /** Shows whose name or description contains the term (case-insensitive), A-Z, paged; totalHits counts all. */
    private static void search(Catalogue cat, Call c) throws IOException {
        String term = StubServer.lower(c.q("term", "")).trim();
        List<JsonObject> hits = cat.showsWhere(s -> !term.isEmpty()
                && (StubServer.lower(str(s, "name")).contains(term) || StubServer.lower(str(s, "description")).contains(term)), Catalogue.BY_NAME);
        JsonArray results = new JsonArray();
        for (JsonObject s : StubServer.pageOf(c, hits)) {
            results.add(cat.show(c.base, s));
        }
        JsonObject body = new JsonObject();
        body.addProperty("type", "searchresults");
        body.addProperty("totalHits", hits.size());
        body.add("results", results);
        StubServer.json(c, 200, body);
    }

    private static void affiliates(Catalogue cat, Call c) throws IOException {
        boolean preferredOnly = "true".equals(c.q("preferred"));
        String name = StubServer.lower(c.q("name", ""));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject a : cat.affiliates.values()) {
            if ((!preferredOnly || a.get("preferred").getAsBoolean()) && StubServer.lower(str(a, "name")).contains(name)) {
                all.add(a);
            }
        }
        all.sort(preferredOnly ? Comparator.comparingInt(a -> a.get("rank").getAsInt()) : Catalogue.BY_NAME);
        StubServer.paged(c, all, a -> cat.affiliate(c.base, a));
    }

    private static void affiliateErrors(Catalogue cat, Call c) throws IOException {
        JsonObject networks = new JsonObject();
        for (JsonObject n : cat.networks.values()) {
            JsonObject e = new JsonObject();
            e.addProperty("status", "unauthorized");
            e.addProperty("message", "Your TV provider does not include " + str(n, "name") + ".");
            e.addProperty("details", "Contact your TV provider to add " + str(n, "name") + " to your package.");
            networks.add(str(n, "code"), e);
        }
        JsonObject body = new JsonObject();
        body.add("networks", networks);
        body.add("assets", new JsonObject());
        StubServer.json(c, 200, body);
    }

    private static void support(Call c, String page) throws IOException {
        if (page == null) {
            StubServer.notFound(c);
            return;
        }
        String title = page.replace('_', ' ').toUpperCase(java.util.Locale.ROOT);
        JsonObject body = new JsonObject();
        body.addProperty("id", page);
        body.addProperty("name", title);
        body.addProperty("format", Pages.servedAsUrl(page) ? "url" : "markup");
        body.addProperty("content", Pages.servedAsUrl(page) ? c.base + "/pages/" + page : "<h1>" + title + "</h1><p>The " + page.replace('_', ' ')
                + " page of the Veltavo app.</p><p id=\"forgot-password\">Forgot your password? Ask your TV provider.</p>");
        single(c, body);
    }
}
