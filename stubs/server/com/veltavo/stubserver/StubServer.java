package com.veltavo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A stand-in for the product's API servers, for the tests and for starting the app on this machine:
 * a small HTTP server on loopback that serves the app's front door and its relations (messages,
 * settings, networks, welcome pages, featured page, collections, shows, genres, videos, curated
 * lists, live streams, search), the SDK's API configuration document and its relations (settings,
 * markers, watch later, favorites, continue watching, videos/shows by id, events, beacons), and
 * images. Every answer is computed from the request, the catalogue (stubs/server/catalogue.json)
 * and the per-user state kept in memory; links point back at this server.
 *
 * <p>Start: {@code StubServer.start(port)} (0 = any free port) or {@code StubServer.shared()} (the
 * configured port, once per JVM) from a test, or {@code main} from the command line (port from the
 * argument or -Dstub.server.port, default 8089).
 */
public final class StubServer {

    public static final int DEFAULT_PORT = 8089;
    private static final int DEFAULT_PAGE_SIZE = 10;

    private final HttpServer http;
    private final HttpsServer https;
    /** Serves the authorization pages; a name of stubs/server/hosts that the app's hidden token WebView accepts. */
    static final String AUTH_HOST = "auth.discovery.test";
    private final Catalogue catalogue;
    private final UserLists users = new UserLists();
    private final Auth auth;
    private final Streams streams = new Streams();
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final List<String> beacons = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> tokenRequests = new CopyOnWriteArrayList<>();

    // test switches (see reset())
    private volatile int frontDoorStatus;
    private volatile String minimumVersionRequired;
    private final Map<String, Boolean> features = new LinkedHashMap<>();
    private volatile boolean roadblock;
    private final Set<String> droppedRelations = Collections.synchronizedSet(new HashSet<>());
    private volatile String failPath;
    private volatile int failStatus;
    private volatile int failTimes;
    private volatile String authorizeRedirect;
    private static volatile int pageSize = DEFAULT_PAGE_SIZE;
    private volatile int networkCount;

    private StubServer(int port, Catalogue catalogue) throws IOException {
        this.catalogue = catalogue;
        this.auth = new Auth(catalogue);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.http.createContext("/", this::handle);
        this.http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        this.https = Tls.server(Tls.port(port));
        this.https.createContext("/", this::handle);
        this.https.setExecutor(http.getExecutor());
        reset();
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the catalogue found beside this source. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port, new Catalogue(catalogueFile()));
        server.http.start();
        server.https.start();
        TLS_PORTS.put(server.port(), server.https.getAddress().getPort());
        return server;
    }

    /** Starts on the port of -Dstub.server.port (default 8089), the port BuildConfig.API_FRONT_DOOR_URL names. */
    public static StubServer start() throws IOException {
        return start(Integer.getInteger("stub.server.port", DEFAULT_PORT));
    }

    private static StubServer shared;

    /**
     * One server per JVM on the configured port, started on first use and left running, for tests
     * of the app (whose BuildConfig points at that port); each test calls reset() as it needs.
     */
    public static synchronized StubServer shared() {
        if (shared == null) {
            try {
                shared = start();
            } catch (IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
        }
        return shared;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        TLS_PORTS.remove(port());
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The TLS listener's port of each running server, by its plain port. */
    private static final Map<Integer, Integer> TLS_PORTS = new ConcurrentHashMap<>();

    /** The same server's TLS listener for a plain base URL (the app forces some addresses to https). */
    static String tlsBase(String base) {
        java.net.URI uri = java.net.URI.create(base);
        Integer tls = TLS_PORTS.get(uri.getPort());
        return tls == null ? base : "https://" + uri.getHost() + ":" + tls;
    }

    /** The TLS listener (Tls): https://localhost:port. */
    public String tlsBaseUrl() {
        return "https://localhost:" + https.getAddress().getPort();
    }

    /** The app's front door (BuildConfig.API_FRONT_DOOR_URL points here). */
    public String frontDoorUrl() {
        return baseUrl() + "/frontdoor";
    }

    /** The SDK's API configuration document (DiscoveryConfig's apiConfigurationUrl). */
    public String apiConfigUrl() {
        return baseUrl() + "/api/config";
    }

    // ---- what arrived ----------------------------------------------------------------------------

    /** Bodies POSTed to the SDK's events relation, in arrival order. */
    public List<String> uploadedEvents() {
        return new ArrayList<>(events);
    }

    /** Beacon requests (path and query), in arrival order. */
    public List<String> beacons() {
        return new ArrayList<>(beacons);
    }

    /** The affiliate ids whose LOGOUT the app called, in arrival order. */
    public List<String> logouts() {
        return auth.logouts();
    }

    /** Every request as "METHOD path?query", in arrival order. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests that carried a token this server issued, as in requests(). */
    public List<String> tokenRequests() {
        return new ArrayList<>(tokenRequests);
    }

    // ---- test switches ---------------------------------------------------------------------------

    /** Answers the front door with this status (e.g. 403 = geo-blocked) instead of its links; 0 = normal. */
    public void setFrontDoorStatus(int status) {
        frontDoorStatus = status;
    }

    /** The settings' version.minimumVersionRequired (the catalogue's value after reset()). */
    public void setMinimumVersionRequired(String version) {
        minimumVersionRequired = version;
    }

    /** Sets a boolean of the settings' features block (e.g. useRemoteStorageForAuth). */
    public void setFeature(String name, boolean value) {
        synchronized (features) {
            features.put(name, value);
        }
    }

    /** With true (the catalogue's roadblock.on after reset()), the settings' features carry a roadblock (promo splash) built from the server's images. */
    public void setRoadblock(boolean on) {
        roadblock = on;
    }

    /** Leaves this SDK relation (wire value, e.g. "get_favorites") out of the API configuration document. */
    public void dropRelation(String rel) {
        droppedRelations.add(rel);
    }

    /** The next `times` requests whose path starts with pathPrefix answer `status` with an error body. */
    public synchronized void failNext(String pathPrefix, int status, int times) {
        failPath = pathPrefix;
        failStatus = status;
        failTimes = times;
    }

    /** With a suffix, /auth/authorize redirects to redirect_uri + suffix (e.g. "?error_code=410") instead of the token; null = normal. */
    public void setAuthorizeRedirect(String suffix) {
        authorizeRedirect = suffix;
    }

    /** Expires every access token the server issued (as time would); refresh tokens stay good. */
    public void expireTokens() {
        Auth.forget(false);
    }

    /** Forgets every token, code and refresh token the server issued, as a restarted server would. */
    public void forgetSessions() {
        Auth.forget(true);
    }

    /** Items a page of a list holds when the request names no pageSize (DEFAULT_PAGE_SIZE after reset()). */
    public void setPageSize(int size) {
        pageSize = size;
    }

    /** Serves only the first count networks by rank, as a single-provider build's server does (all after reset()). */
    public void setNetworkCount(int count) {
        networkCount = count;
    }

    /** Back to the catalogue's behaviour: switches off, user state and recordings cleared. */
    public synchronized void reset() {
        frontDoorStatus = 0;
        // the catalogue's roadblock.on, or -Dstub.server.roadblock=true|false
        roadblock = Boolean.parseBoolean(System.getProperty("stub.server.roadblock", catalogue.section("roadblock").get("on").getAsString()));
        minimumVersionRequired = Catalogue.str(catalogue.section("settings").getAsJsonObject("version"), "minimumVersionRequired");
        synchronized (features) {
            features.clear();
        }
        droppedRelations.clear();
        failPath = null;
        failTimes = 0;
        authorizeRedirect = null;
        pageSize = DEFAULT_PAGE_SIZE;
        networkCount = Integer.MAX_VALUE;
        users.clear();
        auth.clearLogouts();
        streams.clear();
        events.clear();
        beacons.clear();
        requests.clear();
        tokenRequests.clear();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.server.port", DEFAULT_PORT);
        StubServer server = start(port);
        System.out.println("Stand-in API server listening on " + server.baseUrl());
        System.out.println("  front door:        " + server.frontDoorUrl());
        System.out.println("  API configuration: " + server.apiConfigUrl());
    }

    private static Path catalogueFile() {
        String configured = System.getProperty("stub.server.catalogue");
        if (configured != null) {
            return Paths.get(configured);
        }
        // Maven runs tests in the project directory; walk up so a sub-directory works too.
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path candidate = dir.resolve("stubs/server/catalogue.json");
            if (Files.isRegularFile(candidate)) {
                return candidate;
            }
        }
        throw new IllegalStateException("stubs/server/catalogue.json not found (set -Dstub.server.catalogue)");
    }

    // ---- the exchange ----------------------------------------------------------------------------

    /** One request: its method, path, decoded query, body and the base URL the client used. */
    static final class Call {
        final HttpExchange exchange;
        final String method;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final String base;
        final String body;

        Call(HttpExchange exchange, int port) throws IOException {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getRawPath();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) {
                        continue;
                    }
                    int eq = pair.indexOf('=');
                    String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                    String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                    query.putIfAbsent(key, value);
                }
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            this.base = (exchange instanceof HttpsExchange ? "https://" : "http://") + (host != null ? host : "127.0.0.1:" + port);
            try (InputStream in = exchange.getRequestBody()) {
                this.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        }

        String q(String key) {
            return query.get(key);
        }

        String q(String key, String fallback) {
            String value = query.get(key);
            return value == null || value.isEmpty() ? fallback : value;
        }

        int qInt(String key, int fallback) {
            try {
                return Integer.parseInt(q(key, String.valueOf(fallback)));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        /** Comma- or pipe-separated values of a query parameter ("a,b" / "a|b"). */
        List<String> qList(String key) {
            String value = q(key);
            if (value == null || value.isEmpty()) {
                return new ArrayList<>();
            }
            return Arrays.stream(value.split("[,|]")).map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
        }

        /** This request's URL with some query parameters replaced; every value is percent-encoded. */
        String urlWith(Map<String, String> changes) {
            Map<String, String> params = new LinkedHashMap<>(query);
            params.putAll(changes);
            StringBuilder url = new StringBuilder(base).append(path);
            char sep = '?';
            for (Map.Entry<String, String> p : params.entrySet()) {
                url.append(sep).append(encode(p.getKey())).append('=').append(encode(p.getValue()));
                sep = '&';
            }
            return url.toString();
        }

        JsonArray bodyArray() {
            JsonElement parsed = JsonParser.parseString(body.isEmpty() ? "[]" : body);
            if (parsed.isJsonArray()) {
                return parsed.getAsJsonArray();
            }
            JsonArray one = new JsonArray();
            one.add(parsed);
            return one;
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Call call = new Call(exchange, port());
            String raw = exchange.getRequestURI().getRawQuery();
            String line = call.method + " " + call.path + (raw == null ? "" : "?" + raw);
            requests.add(line);
            auth.beginRequest(call);
            if (takeFailure(call.path)) {
                error(call, failStatus, "injected_failure", "The stand-in server was told to fail this request.");
                return;
            }
            if (Auth.issued(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", ""))) {
                tokenRequests.add(line);
            } else if (needsToken(call)) {
                error(call, 401, "invalid_token", "This request needs an access token that this server issued.");
                return;
            }
            route(call);
        } catch (com.google.gson.JsonParseException e) {
            sendBytes(exchange, 400, "text/plain", ("Body is not the JSON expected: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sendBytes(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * The API routes the app sends with its entitlement token: all but the configuration document,
     * the device token and the settings (which the SDK reads without a token).
     */
    private static boolean needsToken(Call c) {
        return c.path.startsWith("/api/") && !Arrays.asList("/api/config", "/api/device-token", "/api/settings").contains(c.path);
    }

    private synchronized boolean takeFailure(String path) {
        if (failPath != null && failTimes > 0 && path.startsWith(failPath)) {
            failTimes--;
            return true;
        }
        return false;
    }

    static void sendBytes(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    static void json(Call call, int status, JsonElement body) throws IOException {
        sendBytes(call.exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void status(Call call, int status) throws IOException {
        call.exchange.sendResponseHeaders(status, -1);
    }

    /** An error answer: {code (the HTTP status), message, reason}. */
    static void error(Call call, int status, String reason, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", status);
        body.addProperty("message", message);
        body.addProperty("reason", reason);
        json(call, status, body);
    }

    static void notFound(Call call) throws IOException {
        error(call, 404, "not_found", "No such resource: " + call.path);
    }

    /**
     * One page of a list (query page, 1-based, and pageSize): sets X-Total-Count and a Link header
     * with first/prev/next/last, and answers the page's items rendered.
     */
    static void paged(Call call, List<JsonObject> all, Function<JsonObject, JsonObject> render) throws IOException {
        JsonArray page = new JsonArray();
        for (JsonObject item : pageOf(call, all)) {
            page.add(render.apply(item));
        }
        json(call, 200, page);
    }

    static List<JsonObject> pageOf(Call call, List<JsonObject> all) {
        int size = Math.max(1, call.qInt("pageSize", pageSize));
        int last = Math.max(1, (all.size() + size - 1) / size);
        int page = Math.min(Math.max(1, call.qInt("page", 1)), last);
        List<String> links = new ArrayList<>();
        links.add(pageLink(call, 1, size, "first"));
        if (page > 1) {
            links.add(pageLink(call, page - 1, size, "prev"));
        }
        if (page < last) {
            links.add(pageLink(call, page + 1, size, "next"));
        }
        links.add(pageLink(call, last, size, "last"));
        // entries joined by "," alone: clients split on "," and read the url before ";"
        call.exchange.getResponseHeaders().set("Link", String.join(",", links));
        call.exchange.getResponseHeaders().set("X-Total-Count", String.valueOf(all.size()));
        return all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size));
    }

    private static String pageLink(Call call, int page, int size, String rel) {
        Map<String, String> changes = new LinkedHashMap<>();
        changes.put("page", String.valueOf(page));
        changes.put("pageSize", String.valueOf(size));
        return "<" + call.urlWith(changes) + ">; rel=\"" + rel + "\"";
    }

    /**
     * A collection object whose items are paged inside it (embed.offset / embed.limit of this
     * request), with embedPagination.next pointing at the following slice of collectionUrl.
     */
    static JsonObject embedPaged(Call call, JsonObject collection, List<JsonObject> items, String collectionUrl) {
        int offset = Math.max(0, call.qInt("embed.offset", 0));
        int limit = Math.max(1, call.qInt("embed.limit", DEFAULT_PAGE_SIZE));
        JsonArray slice = new JsonArray();
        for (JsonObject item : items.subList(Math.min(offset, items.size()), Math.min(items.size(), offset + limit))) {
            slice.add(item);
        }
        collection.add("items", slice);
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total", items.size());
        if (offset + limit < items.size()) {
            pagination.addProperty("next", collectionUrl + (collectionUrl.contains("?") ? "&" : "?")
                    + "embed.offset=" + (offset + limit) + "&embed.limit=" + limit);
        }
        collection.add("embedPagination", pagination);
        return collection;
    }

    /** embedPaged whose next slices come from this same request's URL. */
    static JsonObject embedPaged(Call call, JsonObject collection, List<JsonObject> items) {
        Map<String, String> rest = new LinkedHashMap<>(call.query);
        rest.remove("embed.offset");
        rest.remove("embed.limit");
        StringBuilder url = new StringBuilder(call.base).append(call.path);
        char sep = '?';
        for (Map.Entry<String, String> p : rest.entrySet()) {
            url.append(sep).append(encode(p.getKey())).append('=').append(encode(p.getValue()));
            sep = '&';
        }
        return embedPaged(call, collection, items, url.toString());
    }

    // ---- routes ----------------------------------------------------------------------------------

    private void route(Call c) throws IOException {
        List<String> p = Arrays.stream(c.path.split("/")).filter(s -> !s.isEmpty()).map(StubServer::decode).collect(Collectors.toList());
        String first = p.isEmpty() ? "" : p.get(0);
        switch (first) {
            case "frontdoor": frontDoor(c); return;
            case "images": Images.answer(c, p); return;
            case "beacons": beacons.add(c.path + (c.exchange.getRequestURI().getRawQuery() == null ? "" : "?" + c.exchange.getRequestURI().getRawQuery())); status(c, 200); return;
            case "auth": auth(c, p); return;
            case "pages": Pages.answer(c, catalogue, p); return;
            case "v1": auth.token(c); return; // /v1/oauth2/token, the OAuth token endpoint
            case "streams": streams.answer(this, c, p); return;
            case "api": break;
            default: notFound(c); return;
        }
        String what = p.size() > 1 ? p.get(1) : "";
        switch (what) {
            case "config": apiConfiguration(c); return;
            case "messages": messages(c); return;
            case "settings": json(c, 200, settings(c)); return;
            case "networks": networks(c); return;
            case "welcome": welcome(c); return;
            case "device-token": deviceToken(c); return;
            case "events": uploadEvents(c); return;
            case "markers": markers(c, p); return;
            case UserLists.WATCH_LATER: case UserLists.FAVORITES: userList(c, what, p); return;
            case "continuewatching": continueWatching(c); return;
            case "streams": streams.answer(this, c, p); return;
            case "": notFound(c); return;
            default: Content.answer(this, c, p); return;
        }
    }

    Catalogue catalogue() {
        return catalogue;
    }

    // front door ------------------------------------------------------------------------------------

    /** Where each front-door relation of the app points; the app fills the {placeholders}. */
    static String appHref(String base, RelEnum rel) {
        switch (rel) {
            case MESSAGES: return base + "/api/messages";
            case SETTINGS: return base + "/api/settings?platform={platform}&key={key}";
            case NETWORKS: return base + "/api/networks";
            case WELCOME: return base + "/api/welcome";
            case FEATURED_PAGE: return base + "/api/featured";
            case COLLECTION_WITH_SLUG: return base + "/api/collections/{slug}";
            case EXPANDED_CURATED_LIST: return base + "/api/collections/{slug}?expanded=true";
            case SHOWS_BY_NAME: return base + "/api/shows?sort=name";
            case SHOWS_BY_AIRDATE: return base + "/api/shows?sort=airDate";
            case GENRES: return base + "/api/genres";
            case GENRE_WITH_ID: return base + "/api/genres/{genreId}";
            case SHOW_WITH_ID: return base + "/api/shows/{showId}";
            case VIDEO_WITH_ID: return base + "/api/videos/{videoId}";
            case CURATEDLIST_WITH_ID: return base + "/api/curatedlists/{curatedlistId}";
            case LIVESTREAMS: return base + "/api/livestreams";
            case LIVESTREAM_WITH_ID: return base + "/api/livestreams/{liveStreamId}";
            case SEARCH: return base + "/api/search?term={term}";
            case AFFILIATES: return base + "/api/affiliates?preferred=true";
            case AFFILIATES_BY_NAME: return base + "/api/affiliates?sort=name";
            case AFFILIATE_ERRORS: return base + "/api/affiliate-errors";
            case AUTHORIZATION: return authBase(base) + "/auth/authorize?client_id={clientId}&redirect_uri={redirectUri}&state={state}&networks={networksCode}";
            case ABOUT: case FAQ: case LEGAL: case PRIVACY: case CCPA_PRIVACY: case CCPA_PRIVACY_NOTICE: case TERMS: case CONTACT:
                return base + "/api/support/" + rel.getValue();
            case SELF: return base + "/frontdoor";
            default: return null; // relations of content objects (show_page, episodes, images ...)
        }
    }

    private void frontDoor(Call c) throws IOException {
        if (frontDoorStatus == 403) {
            error(c, 403, "geo_blocked", "This service is not available in your region.");
            return;
        }
        if (frontDoorStatus != 0) {
            error(c, frontDoorStatus, "front_door_error", "The front door answered " + frontDoorStatus + ".");
            return;
        }
        JsonArray links = new JsonArray();
        for (RelEnum rel : RelEnum.values()) {
            String href = appHref(c.base, rel);
            if (href != null) {
                links.add(Catalogue.link(rel.getValue(), href));
            }
        }
        json(c, 200, linksDocument("frontdoor", "Veltavo API", "frontdoor", links));
    }

    private void messages(Call c) throws IOException {
        JsonObject entries = new JsonObject();
        entries.add("messageEntries", catalogue.section("messages"));
        JsonObject messages = new JsonObject();
        messages.addProperty("id", "messages");
        messages.addProperty("type", "messages");
        messages.add("entries", entries);
        json(c, 200, messages);
    }

    /** App and SDK settings in one document: the catalogue's settings with the test switches applied. */
    private JsonObject settings(Call c) {
        JsonObject entries = catalogue.section("settings");
        entries.getAsJsonObject("version").addProperty("minimumVersionRequired", minimumVersionRequired);
        JsonObject featureBlock = entries.getAsJsonObject("features");
        synchronized (features) {
            features.forEach(featureBlock::addProperty);
        }
        if (roadblock) {
            JsonObject promo = new JsonObject();
            for (String part : new String[]{"splashLogo", "splashDescription", "splashButton", "splashButtonDismiss", "banner"}) {
                promo.addProperty(part + "ImageUrl", c.base + "/images/roadblock/" + part + "?aspect=16x9&width=640");
            }
            promo.addProperty("backgroundMediaPortraitUrl", c.base + "/media/roadblock-portrait.mp4");
            promo.addProperty("backgroundMediaLandscapeUrl", c.base + "/media/roadblock-landscape.mp4");
            promo.addProperty("webViewUrl", c.base + "/pages/roadblock");
            promo.addProperty("fwCsid", "des/app/android/roadblock");
            featureBlock.add("roadblock", promo);
        }
        JsonObject affiliateLogos = new JsonObject();
        for (JsonObject a : catalogue.affiliates.values()) {
            affiliateLogos.addProperty(Catalogue.str(a, "authClientId") + "_logoUrl", c.base + "/auth/providers/" + Catalogue.str(a, "authClientId"));
        }
        entries.add("affiliates", affiliateLogos);
        JsonObject settings = new JsonObject();
        settings.addProperty("id", "settings-" + c.q("platform", "android"));
        settings.addProperty("type", "settings");
        settings.add("entries", entries);
        return settings;
    }

    private void networks(Call c) throws IOException {
        List<JsonObject> all = new ArrayList<>(catalogue.networks.values());
        all.sort((a, b) -> Integer.compare(a.get("rank").getAsInt(), b.get("rank").getAsInt()));
        JsonArray out = new JsonArray();
        for (JsonObject n : all.subList(0, Math.min(networkCount, all.size()))) {
            out.add(catalogue.network(c.base, n));
        }
        json(c, 200, out);
    }

    private void welcome(Call c) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue.array("welcomePages")) {
            JsonObject page = e.getAsJsonObject();
            JsonArray images = new JsonArray();
            for (String name : Catalogue.strings(page, "images")) {
                images.add(Catalogue.image(c.base, "welcome", name));
            }
            page.add("images", images);
            page.addProperty("type", "welcome");
            out.add(page);
        }
        json(c, 200, out);
    }

    // auth -----------------------------------------------------------------------------------------

    /** The base URL with the authorization host (AUTH_HOST) for its host. */
    static String authBase(String base) {
        return base.replaceFirst("//[^:/]+", "//" + AUTH_HOST);
    }

    /** A token issued for a user signed in with this affiliate, as the sign-in ends with it. */
    public Map<String, String> issueToken(String affiliate) {
        return auth.issue(affiliate);
    }

    /** The user a request is for: the one its Bearer token was issued for, else its userId. */
    private String user(Call c) {
        String user = auth.userOf(c);
        return user != null ? user : c.q("userId", "");
    }

    private void auth(Call c, List<String> p) throws IOException {
        String what = p.size() > 1 ? p.get(1) : "";
        switch (what) {
            case "authorize": auth.authorize(c, authorizeRedirect); return;
            case "logout": auth.logout(c); return;
            case "providers": auth.providerPage(c, p.size() > 2 ? p.get(2) : ""); return;
            default: notFound(c);
        }
    }

    private void deviceToken(Call c) throws IOException {
        JsonObject body = new JsonObject();
        auth.deviceToken(c).forEach(body::addProperty);
        json(c, 200, body);
    }

    // SDK: configuration document and user relations ---------------------------------------------------

    /** The href (RFC-6570 template) of each SDK relation. */
    static String sdkHref(String base, com.veltavo.models.enums.RelEnum rel) {
        switch (rel) {
            case SETTINGS: return base + "/api/settings{?platform,key}";
            case DEVICE_TOKEN: return base + "/api/device-token";
            case MESSAGES: return base + "/api/messages";
            case EVENTS: return base + "/api/events";
            case GET_MARKER: case GET_MARKERS: return base + "/api/markers{?userId,id}";
            case ADD_MARKERS: return base + "/api/markers/add{?userId}";
            case GET_WATCHLATER: return base + "/api/watchlater{?userId}";
            case ADD_WATCHLATER: return base + "/api/watchlater/add{?userId}";
            case UPDATE_WATCHLATER: return base + "/api/watchlater/update{?userId}";
            case REMOVE_WATCHLATER: return base + "/api/watchlater/remove{?userId,id}";
            case LOCAL_WATCHLIST: return base + "/api/watchlater{?userId}";
            case GET_FAVORITES: return base + "/api/favorites{?userId}";
            case ADD_FAVORITES: return base + "/api/favorites/add{?userId}";
            case UPDATE_FAVORITES: return base + "/api/favorites/update{?userId}";
            case REMOVE_FAVORITES: return base + "/api/favorites/remove{?userId,id}";
            case GET_CONTINUEWATCHING: return base + "/api/continuewatching{?userId}";
            case VIDEOS_WITH_IDS: return base + "/api/videos{?id,userId}";
            case SHOWS_BY_ID: return base + "/api/shows/by-id{?id}";
            case COLLECTION_WITH_SLUG: return base + "/api/collections/{slug}";
            case FEATURED_PAGE: case FEATURED: return base + "/api/featured";
            case POPULAR: return base + "/api/collections/popular";
            case RECENT: return base + "/api/collections/recent";
            default: return null; // NULL
        }
    }

    private void apiConfiguration(Call c) throws IOException {
        JsonArray links = new JsonArray();
        for (com.veltavo.models.enums.RelEnum rel : com.veltavo.models.enums.RelEnum.values()) {
            String href = sdkHref(c.base, rel);
            if (href != null && !droppedRelations.contains(rel.getValue())) {
                links.add(Catalogue.link(rel.getValue(), href));
            }
        }
        json(c, 200, linksDocument("api-configuration", "Veltavo API configuration", "configuration", links));
    }

    /** A document that is only a list of links: the front door and the SDK's API configuration. */
    private static JsonObject linksDocument(String id, String name, String type, JsonArray links) {
        JsonObject document = new JsonObject();
        document.addProperty("id", id);
        document.addProperty("name", name);
        document.addProperty("type", type);
        document.add("links", links);
        return document;
    }

    /** The SDK's event bundles (a JSON array of events, POST or PUT), kept for uploadedEvents(). */
    private void uploadEvents(Call c) throws IOException {
        if (!isWrite(c)) {
            error(c, 405, "method_not_allowed", "Events are uploaded with POST or PUT.");
            return;
        }
        c.bodyArray(); // a body that is not JSON answers 500
        events.add(c.body);
        status(c, 202);
    }

    private static boolean isWrite(Call c) {
        return c.method.equals("POST") || c.method.equals("PUT") || c.method.equals("PATCH");
    }

    private void markers(Call c, List<String> p) throws IOException {
        String user = user(c);
        if (p.size() > 2 && p.get(2).equals("add") && isWrite(c)) {
            users.addMarkers(user, c.bodyArray());
            status(c, 201);
            return;
        }
        // ids may name videos or shows (a show's markers are those of its videos)
        Set<String> ids = new HashSet<>(c.qList("id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : users.markers(user)) {
            JsonObject video = catalogue.videos.get(Catalogue.str(m, "i_VideoId"));
            if (ids.isEmpty() || ids.contains(Catalogue.str(m, "i_VideoId")) || video != null && ids.contains(Catalogue.str(video, "show"))) {
                out.add(m);
            }
        }
        paged(c, out, m -> m);
    }

    private void userList(Call c, String list, List<String> p) throws IOException {
        String user = user(c);
        String action = p.size() > 2 ? p.get(2) : "";
        switch (action) {
            case "add":
                users.add(list, user, c.bodyArray());
                status(c, 201);
                return;
            case "update":
                users.replace(list, user, c.bodyArray());
                status(c, 200);
                return;
            case "remove":
                int removed = users.remove(list, user, c.qList("id"));
                if (removed > 0) {
                    status(c, 200);
                } else {
                    error(c, 404, "not_in_list", "None of the ids is in " + list + ".");
                }
                return;
            case "":
                paged(c, users.items(list, user), item -> item);
                return;
            default:
                notFound(c);
        }
    }

    /**
     * Continue watching = the user's markers of videos not yet finished (completion under 95%),
     * newest first; each carries the marker fields and the user-content fields (id, videoId, type).
     */
    private void continueWatching(Call c) throws IOException {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : users.markers(user(c))) {
            JsonObject video = catalogue.videos.get(Catalogue.str(m, "i_VideoId"));
            int completion = m.has("i_Completion") ? m.get("i_Completion").getAsInt() : 0;
            if (video == null || completion >= 95) {
                continue;
            }
            JsonObject item = m.deepCopy();
            item.addProperty("id", Catalogue.str(video, "id"));
            item.addProperty("videoId", Catalogue.str(video, "id"));
            item.addProperty("type", catalogue.sdkVideo(c.base, video).get("type").getAsString());
            out.add(item);
        }
        paged(c, out, item -> item);
    }

    static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}
