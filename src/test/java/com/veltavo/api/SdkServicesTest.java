package com.veltavo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veltavo.DiscoveryConfig;
import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.ConfigurationSource;
import com.veltavo.ads.EndpointProvider;
import com.google.gson.Gson;
import com.veltavo.ads.UserAgentProvider;
import com.veltavo.analytics.EventManager;
import com.veltavo.api.service.LegacyUserListApi;
import com.veltavo.api.service.Logger;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.api.service.MarkerRepository;
import com.veltavo.api.service.RelationApi;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.api.service.UserContentApi;
import com.veltavo.api.service.UserListApi;
import com.veltavo.discoverygo.util.SchedulerProvider;
import com.veltavo.events.model.AppInfo;
import com.veltavo.events.model.AuthenticationEvent;
import com.veltavo.events.model.ClientAttributes;
import com.veltavo.events.upload.EventUploader;
import com.veltavo.models.api.AccessToken;
import com.veltavo.models.api.EventConfiguration;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.api.Show;
import com.veltavo.models.api.UserContent;
import com.veltavo.models.api.Video;
import com.veltavo.models.enums.IntConfigurationKey;
import com.veltavo.models.enums.RelEnum;
import com.veltavo.models.interfaces.api.IAccessToken;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.stubserver.StubServer;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The SDK as the app uses it: a DiscoveryContainer built from a DiscoveryConfig, its services
 * resolved from the container, talking to the stand-in API server.
 */
public class SdkServicesTest {

    private static final String USER = "user-1";
    private static final String VIDEO = "v-arctic-s1e1";
    private static final String SHOW = "s-arctic";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the app registers (DiscoveryApplication), with a small stand-in for its sign-in. */
    private void startSdk(final int configExpiryMinutes) {
        DiscoveryConfig config = new DiscoveryConfig(server.apiConfigUrl());
        config._apiPlatform = "android";
        config._clientId = "YOUR_CLIENT_ID";
        config.with(Logger.class, new CrashlyticsLogger())
                .with(TokenProvider.class, new SignedInUser(issuedToken()))
                .with(EndpointProvider.class, new SchedulerProvider())
                .with(ConfigurationSource.class, (ConfigurationSource) key ->
                        key == IntConfigurationKey.DEFAULT_API_TIMEOUT_IN_MS ? 5000 : configExpiryMinutes)
                .with(UserAgentProvider.class, (UserAgentProvider) () -> "sdk-test");
        new DiscoveryContainer(config, throwable -> { });
    }

    /** A token the stand-in issued (its device-token relation), which its user routes ask for. */
    private String issuedToken() {
        try (java.io.InputStream in = new java.net.URL(server.baseUrl() + "/api/device-token").openStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8), AccessToken.class).getAccessToken();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static List<UserContent> content(String json) {
        return new ArrayList<>(new UserContent.CollectionSerializer().fromJsonAsList(json));
    }

    private int requestsTo(String pathPrefix) {
        int count = 0;
        for (String request : server.requests()) {
            if (request.split(" ")[1].startsWith(pathPrefix)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void watchLaterKeepsAddedVideo() {
        startSdk(60);
        LegacyUserListApi watchLater = DiscoveryContainer.resolve(LegacyUserListApi.class);

        assertTrue(watchLater.containsAll(content("[{\"id\":\"" + VIDEO + "\",\"type\":\"episode\"}]")));

        Collection<IMediaContent> items = watchLater.observeItems().blockingFirst().getResult();
        assertEquals(1, items.size());
        Video video = (Video) items.iterator().next();
        assertEquals(VIDEO, video.getId());
        assertEquals(SHOW, video.getShow().getId());
    }

    @Test
    public void favoriteIsAddedThenRemoved() {
        startSdk(60);
        UserListApi favorites = DiscoveryContainer.resolve(UserListApi.class);

        assertTrue(favorites.containsAllAsync(content("[{\"id\":\"" + SHOW + "\",\"type\":\"series\"}]")).blockingFirst());
        Collection<IMediaContent> items = favorites.observeItems().blockingFirst().getResult();
        assertEquals(SHOW, ((Show) items.iterator().next()).getId());

        assertTrue(favorites.containsAny(Collections.singletonList(SHOW)));
        assertTrue(favorites.observeItems().blockingFirst().getResult().isEmpty());
        // Removing what is no longer there answers false.
        assertFalse(favorites.containsAnyAsync(Collections.singletonList(SHOW)).blockingFirst());
    }

    @Test
    public void savedMarkersComeBackAsVideoProgress() {
        startSdk(60);
        MarkerRepository markers = DiscoveryContainer.resolve(MarkerRepository.class);
        Marker marker = new Marker(90_000L);
        marker.setVideoId(VIDEO);
        marker.setCompletion(50);

        assertTrue(markers.saveMarkers(new ArrayList<>(Collections.singletonList(marker))).blockingFirst());
        List<Marker> stored = markers.getMarkers(VIDEO);
        assertEquals(1, stored.size());
        assertEquals(USER, stored.get(0).getUserId());

        List<Video> videos = DiscoveryContainer.resolve(UserContentApi.class)
                .getUserVideos(content("[{\"id\":\"" + VIDEO + "\",\"type\":\"episode\"}]")).blockingFirst();
        assertEquals(1, videos.size());
        assertEquals(90_000L, new Marker(videos.get(0).getProgress()).getPosition());
        assertEquals(50, videos.get(0).getProgress().getCompletion());
    }

    @Test
    public void eventBundleIsUploadedToEventsRelation() throws Exception {
        startSdk(60);
        EventManager events = new EventManager(new EventConfiguration(), new ClientAttributes(), new AppInfo(),
                DiscoveryContainer.resolve(EventUploader.class));
        AuthenticationEvent login = events.createContentTracker();
        login.trackAuthentication("affiliate-1", AuthenticationEvent.AuthenticationAction.LOGIN);

        long deadline = System.currentTimeMillis() + 15_000;
        while (server.uploadedEvents().isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        events.stopTimer();
        assertEquals(1, server.uploadedEvents().size());
        String body = server.uploadedEvents().get(0);
        assertTrue(body, body.contains("\"type\":\"authentication\"") && body.contains("\"action\":\"login\""));
    }

    @Test
    public void relationLookupExpiresAndIsFetchedAgain() throws Exception {
        startSdk(30);
        RelationApi api = DiscoveryContainer.resolve(RelationApi.class);

        assertEquals(server.baseUrl() + "/api/favorites{?userId}", api.getRelationPath(RelEnum.GET_FAVORITES));
        api.getRelationPath(RelEnum.ADD_MARKERS);
        assertEquals(1, requestsTo("/api/config"));

        // The lookup lives for the configured 30 minutes ...
        Field expiry = ApiService.class.getDeclaredField("_apiLookupExpirationTime");
        expiry.setAccessible(true);
        long lifetime = ((Date) expiry.get(api)).getTime() - System.currentTimeMillis();
        assertTrue(lifetime > 29 * 60_000L && lifetime <= 30 * 60_000L);

        // ... and once past, the next lookup fetches the configuration again.
        expiry.set(api, new Date(System.currentTimeMillis() - 1));
        assertNotNull(api.getRelationPath(RelEnum.GET_FAVORITES));
        assertEquals(2, requestsTo("/api/config"));
    }

    @Test
    public void relationMissingFromConfigurationGivesNullAfterThreeRefetches() {
        server.dropRelation("get_favorites");
        startSdk(60);
        RelationApi api = DiscoveryContainer.resolve(RelationApi.class);

        assertNull(api.getRelationPath(RelEnum.GET_FAVORITES));
        assertEquals(4, requestsTo("/api/config"));
    }

    @Test
    public void listsArePagedByLinkHeader() {
        startSdk(60);
        StringBuilder json = new StringBuilder("[");
        for (int i = 1; i <= 11; i++) {
            json.append(i > 1 ? "," : "").append("{\"id\":\"x").append(i).append("\",\"type\":\"episode\"}");
        }
        assertTrue(DiscoveryContainer.resolve(UserListApi.class).containsAll(content(json + "]")));
        RelationApi api = DiscoveryContainer.resolve(RelationApi.class);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", USER);

        PaginatedResult<List<UserContent>> first = api.fetchRelatedCached(RelEnum.GET_FAVORITES, UserContent.CollectionSerializer.class, params, true);
        assertEquals(10, first.getResult().size());
        assertEquals(11, first.getEmbedPagination().getTotal());
        String next = first.getEmbedPagination().getNext();
        PaginatedResult<List<UserContent>> second = api.fetchByUrl(next, UserContent.CollectionSerializer.class);
        assertEquals(1, second.getResult().size());
        assertEquals("x1", second.getResult().get(0).getId());
    }

    @Test
    public void serverErrorIsRetried() {
        startSdk(60);
        UserListApi favorites = DiscoveryContainer.resolve(UserListApi.class);
        server.failNext("/api/favorites", 503, 1);

        assertTrue(favorites.containsAll(content("[{\"id\":\"" + SHOW + "\",\"type\":\"series\"}]")));
        assertEquals(2, requestsTo("/api/favorites/add"));
    }

    @Test
    public void disabledRemoteStorageAnswersEmptyWithoutRequests() {
        server.setFeature("useRemoteStorageForAuth", false);
        startSdk(60);
        UserListApi favorites = DiscoveryContainer.resolve(UserListApi.class);

        assertFalse(favorites.containsAll(content("[{\"id\":\"" + SHOW + "\",\"type\":\"series\"}]")));
        assertTrue(favorites.observeItems().blockingFirst().getResult().isEmpty());
        assertEquals(0, requestsTo("/api/favorites"));
    }

    /** Stands in for the app's AuthManager: an anonymous (device) token carrying the API user id. */
    private static final class SignedInUser implements TokenProvider {
        private final AccessToken token;

        SignedInUser(String accessToken) {
            token = new Gson().fromJson("{\"access_token\":\"" + accessToken + "\",\"token_type\":\"Bearer\",\"api_uuid\":\"" + USER + "\"}", AccessToken.class);
        }

        @Override public boolean isLoggedIn() { return true; }
        @Override public IAccessToken getAccessToken() { return token; }
        @Override public Subject<Boolean> observeLoggedIn() { return PublishSubject.create(); }
        @Override public IAccessToken getAnonymousToken() { return token; }
    }

}
