/*
 * Exercises My Videos against StubServer by feeding playhead reports straight into
 * VodVideoPlayerPhoneActivity.updateContinueWatching through play(), then reading the results from
 * MyVideosManager, WatchedVideosStore, AppPreferences and the lists the My Videos screens bind.
 * Videos come from the server's video relation via video(), fetched with a freshly issued token on
 * a plain URL connection. Sign-in goes through SignInTest's WebView flow, and signOut runs after
 * each test so each one ends signed out. Lists are read with listed(), which idles the main looper
 * and then polls until the adapter has data; requested() checks the server log by path.
 */
package com.veltavo.discoverygo.continuewatching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.MyVideosActivity;
import com.veltavo.discoverygo.activities.ShowActivity;
import com.veltavo.discoverygo.activities.SignInTest;
import com.veltavo.discoverygo.activities.WelcomeActivity;
import com.veltavo.discoverygo.activities.home.HomePhoneActivity;
import com.veltavo.discoverygo.activities.home.HomeTabletActivity;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.adapters.ContinueWatchingAdapter;
import com.veltavo.discoverygo.adapters.MyVideosAdapter;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.auth.history.WatchedVideosStore;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.fragments.HomeNavigationTest;
import com.veltavo.discoverygo.fragments.home.HomeNavigationFragment;
import com.veltavo.discoverygo.fragments.home.collections.ContinueWatchingFragment;
import com.veltavo.discoverygo.fragments.home.collections.HomeFeaturedPageFragment;
import com.veltavo.discoverygo.fragments.myvideos.AbstractMyVideosFragment;
import com.veltavo.discoverygo.fragments.show.ShowFragment;
import com.veltavo.discoverygo.interfaces.activities.videoplayer.VideoPlayerActivityListener.EventType;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.MyVideosContentItem;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.stubserver.StubServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * My Videos: signed out the lists stay on the device and are pushed to the user's relations on
 * sign-in; the player's progress moves a video through Continue Watching (95% = watched, 90 s
 * takes it back off the watched list); Continue Watching lists the last-watched video first, signed
 * in (drawer, tab, Home's row) and signed out (tablet action bar), and a watched one leaves it;
 * the copy that a signed-out progress save keeps in Watch Later reads back as the episode.
 */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest {

    /**
     * Application context used for preferences, intents and manager calls throughout.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        AuthManager.getInstance().refreshSession(app, success -> { });
        AuthManager.getInstance().signOut(app);
    }

    @Test
    public void signedOutListsStayOnTheDeviceAndArePushedOnSignIn() throws IOException {
        AppRunner.startApp(WelcomeActivity.class);
        // ShowActivity for the show "s-arctic"; its favorite button is clicked only once the
        // fragment's data has loaded.
        ShowActivity page = Robolectric.buildActivity(ShowActivity.class,
                ActivityIntents.getShowIntent(app, null, "s-arctic", null, null)).setup().get();
        ShowFragment show = (ShowFragment) AppRunner.findFragment(page, ShowFragment.class);
        AppRunner.await(show::isFragmentDataLoaded);
        show.getView().findViewById(R.id.txt_favorite).performClick();
        MyVideosManager manager = MyVideosManager.getInstance();
        // A Watch Later entry at position 0, added while signed out.
        manager.addItemToWatchlist(app, new MyVideosItem(video("v-bridge-s1e1"), 0f));
        // Progress of 600 s on another video, so before sign-in each of the three lists holds a
        // local item.
        play(Robolectric.buildActivity(VodVideoPlayerPhoneActivity.class).get(), video("v-copper-s2e1"), 600, EventType.MID_ROLL);

        assertNotNull(manager.getFavorite("s-arctic"));
        assertNotNull(manager.getWatchlistItem("v-bridge-s1e1"));
        continueWatchingTab(ActivityIntents.getContinueWatchingIntent(app)); // answers
        // None of the four relations may have been requested while signed out, including by
        // opening the tab just before.
        assertFalse(requested("/api/favorites") || requested("/api/watchlater") || requested("/api/markers") || requested("/api/continuewatching"));

        signIn("Cable North");
        // Sign-in pushes each local list through its add relation; the next wait lasts until the
        // device no longer holds favorites in AppPreferences.
        AppRunner.await(() -> requested("/api/favorites/add") && requested("/api/watchlater/add") && requested("/api/markers/add"));
        AppRunner.await(() -> AppPreferences.getFavorites(app) == null);

        assertNotNull("favorite from the user's relation", manager.getFavorite("s-arctic"));
        assertNotNull("watch later from the user's relation", manager.getWatchlistItem("v-bridge-s1e1"));
        // The query-string paths in the log show the lists were then read back from the user's
        // relations.
        assertTrue(requested("/api/favorites?") && requested("/api/watchlater?"));
    }

    @Test
    public void signedOutTheProgressSavedInWatchLaterReadsBackAsTheEpisode() throws IOException {
        AppRunner.startApp(WelcomeActivity.class);
        MyVideosManager manager = MyVideosManager.getInstance();
        Video episode = video("v-bridge-s1e2");
        manager.addItemToWatchlist(app, new MyVideosItem(episode, 0f));
        // The anonymous save stores its copy of the playing video in Watch Later; the next save
        // and Home's rows read it back.
        play(Robolectric.buildActivity(VodVideoPlayerPhoneActivity.class).get(), episode, 40, EventType.PROGRESS);
        MyVideosItem saved = manager.getWatchlistItem("v-bridge-s1e2");
        // The saved item wraps a MyVideosContentItem whose item is the Video copy; the first
        // network's code and air date and the season number must match the fetched episode.
        Video copy = (Video) ((MyVideosContentItem) saved.getItem()).getItem();
        assertEquals(episode.getContentNetworks().get(0).getCode(), copy.getContentNetworks().get(0).getCode());
        assertEquals(episode.getContentNetworks().get(0).getAirDate(), copy.getContentNetworks().get(0).getAirDate());
        assertEquals(episode.getSeasonNumber(), copy.getSeasonNumber());
        // Position is in milliseconds: 40 s times 1000 gives 40000.
        assertEquals(40000, saved.getPosition());
    }

    @Test
    public void playingToNinetyFivePercentIsWatchedAndNinetySecondsUnwatchesIt() throws IOException {
        AppRunner.startApp(WelcomeActivity.class);
        signIn("Skyline TV");
        Video episode = video("v-copper-s1e1"); // 2640 s
        VodVideoPlayerPhoneActivity player = Robolectric.buildActivity(VodVideoPlayerPhoneActivity.class).get();
        WatchedVideosStore watched = WatchedVideosStore.getInstance();

        // 600 of 2640 s is about 23%, which puts the video into Continue Watching.
        play(player, episode, 600, EventType.MID_ROLL);
        AppRunner.await(() -> inContinueWatching("v-copper-s1e1"));
        assertTrue(inContinueWatching("v-copper-s1e1"));

        // 2520 / 2640 = 0.9545, past the 95% mark of 2508 s, so it leaves Continue Watching and
        // joins the watched list, checked without waiting.
        play(player, episode, 2520, EventType.PROGRESS); // 95.5%
        assertFalse(inContinueWatching("v-copper-s1e1"));
        assertTrue(watched.isVideoWatched("v-copper-s1e1"));

        // A seek to 89 s keeps it watched and one to 90 s unwatches it, so the boundary lies
        // between the two.
        play(player, episode, 89, EventType.SEEK);
        assertTrue(watched.isVideoWatched("v-copper-s1e1"));
        play(player, episode, 90, EventType.SEEK);
        assertFalse(watched.isVideoWatched("v-copper-s1e1"));
    }

    @Test
    public void continueWatchingListsTheLastWatchedFirstInItsTabAndOnHome() throws IOException {
        AppPreferences.setNotFirstTimeUser(app);
        Intent home = AppRunner.startApp(HomePhoneActivity.class);
        signIn("Cable North");
        VodVideoPlayerPhoneActivity player = Robolectric.buildActivity(VodVideoPlayerPhoneActivity.class).get();
        play(player, video("v-arctic-s1e2"), 600, EventType.MID_ROLL);
        AppRunner.await(() -> inContinueWatching("v-arctic-s1e2"));
        play(player, video("v-bridge-s1e2"), 300, EventType.MID_ROLL);
        AppRunner.await(() -> inContinueWatching("v-bridge-s1e2"));
        // Bridge was played after Arctic, so last watched first puts it at the head.
        List<String> expected = Arrays.asList("Bridge 1: Part 2", "Arctic 1: Part 2");

        ActivityController<HomePhoneActivity> homeController = Robolectric.buildActivity(HomePhoneActivity.class, home).setup();
        HomePhoneActivity homeScreen = homeController.get();
        // The drawer's Continue Watching opens My Videos; progress the player sampled for another
        // user in an earlier test may still arrive.
        View[] drawerItem = new View[1];
        AppRunner.await(() -> (drawerItem[0] = HomeNavigationTest.findText(AppRunner.findFragment(homeScreen, HomeNavigationFragment.class).getView(), "Continue Watching")) != null);
        // Climbs from the label through its parents until performClick returns true, which View
        // does only when a click listener ran; the empty body is intended because the condition
        // does the work.
        for (View v = drawerItem[0]; !v.performClick(); v = (View) v.getParent()) {
            // the drawer row's click listener sits on one of the label's parents
        }
        List<String> listed = continueWatchingTab(AppRunner.awaitStarted(MyVideosActivity.class));
        // retainAll keeps only the two expected names in their listed order, so other items do not
        // fail the comparison while the order still must match.
        listed.retainAll(expected);
        assertEquals(expected, listed);

        HomeFeaturedPageFragment page = (HomeFeaturedPageFragment) AppRunner.findFragment(homeScreen, HomeFeaturedPageFragment.class);
        ContinueWatchingFragment row = (ContinueWatchingFragment) AppRunner.findFragment(homeScreen, ContinueWatchingFragment.class);
        AppRunner.await(row::isFragmentDataLoaded);
        // Home's Continue Watching container must be shown once its row has loaded.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.container_continue_watching).getVisibility());
        List<IMediaContent> onHome = new ArrayList<>();
        // The row's adapter holds MyVideosItem wrappers; each wrapped item is cast to
        // IMediaContent to read its name.
        for (MyVideosItem item : ((ContinueWatchingAdapter) ((RecyclerView) row.getView().findViewById(R.id.rv_continue_watching)).getAdapter()).getItems()) {
            onHome.add((IMediaContent) item.getItem());
        }
        List<String> onHomeNames = names(onHome);
        onHomeNames.retainAll(expected);
        assertEquals(expected, onHomeNames);

        // Home's Continue Watching tab; Home survives the recreate a silent token refresh makes.
        homeScreen.openMyVideosSection(MyVideosTypeEnum.CONTINUE_WATCHING);
        // Fully qualified because the Home collections ContinueWatchingFragment is imported under
        // the same simple name.
        List<String> inTab = listed(AppRunner.findFragment(homeScreen, com.veltavo.discoverygo.fragments.myvideos.ContinueWatchingFragment.class));
        inTab.retainAll(expected);
        assertEquals(expected, inTab);
        // Recreates Home after opening the tab and idles 1 s so queued main-thread work runs; the
        // test passes if nothing throws.
        homeController.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void signedOutTheTabletsMyVideosListsWhatWasWatchedPartWay() throws IOException {
        AppPreferences.setNotFirstTimeUser(app);
        // The config qualifiers give a landscape 1280 by 800 screen with smallest width 800dp, and
        // the tablet Home is built.
        HomeTabletActivity home = Robolectric.buildActivity(HomeTabletActivity.class, AppRunner.startApp(HomeTabletActivity.class)).setup().get();
        VodVideoPlayerPhoneActivity player = Robolectric.buildActivity(VodVideoPlayerPhoneActivity.class).get();
        for (String id : Arrays.asList("v-arctic-s1e2", "v-copper-s1e1", "v-bridge-s1e2")) {
            play(player, video(id), 300, EventType.MID_ROLL);
            // Polls the string form of the stored continue-watching preference until it contains
            // the id, so each save is on the device before the next play.
            AppRunner.await(() -> String.valueOf(AppPreferences.getContinueWatching(app)).contains(id));
        }
        play(player, video("v-copper-s1e1"), 2520, EventType.PROGRESS); // 95.5%: watched
        try {
            Thread.sleep(2000); // the progress the player hands over is saved a second later
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }

        // Signed out, the tablet reaches My Videos through the button in the action bar's custom
        // view.
        home.getSupportActionBar().getCustomView().findViewById(R.id.btn_my_videos).performClick();
        // Copper was watched, so only Bridge and Arctic remain, last watched first.
        assertEquals(Arrays.asList("Bridge 1: Part 2", "Arctic 1: Part 2"), continueWatchingTab(AppRunner.awaitStarted(MyVideosActivity.class)));
    }

    /** Signs in through the app's sign-in screen with the provider of that name. */
    private static void signIn(String provider) {
        SignInTest.signInThroughWebView(provider);
        assertTrue(AuthManager.getInstance().isLoggedIn());
    }

    /** The player reports the playhead (seconds) of the video for this event. */
    private static void play(VodVideoPlayerPhoneActivity player, Video video, long seconds, EventType event) {
        // Converts to milliseconds, so 600 s becomes 600000 ms, and scales the video's duration in
        // seconds the same way; the event goes in as its ordinal plus one, so the enum's first
        // constant is sent as 1.
        player.updateContinueWatching(seconds * 1000, video.getDuration() * 1000L, video, event.ordinal() + 1);
    }

    /** Opens My Videos with the intent (on Continue Watching) and returns the names it lists once loaded. */
    private static List<String> continueWatchingTab(Intent intent) {
        MyVideosActivity myVideos = Robolectric.buildActivity(MyVideosActivity.class, intent).setup().get();
        return listed(AppRunner.findFragment(myVideos, com.veltavo.discoverygo.fragments.myvideos.ContinueWatchingFragment.class));
    }

    /** The names a My Videos list shows once loaded. */
    private static List<String> listed(Fragment fragment) {
        AbstractMyVideosFragment tab = (AbstractMyVideosFragment) fragment;
        // Advances the main looper by 1 s before the adapter is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tab's delayed first load
        MyVideosAdapter adapter = (MyVideosAdapter) ((RecyclerView) tab.getView().findViewById(R.id.rv_videos)).getAdapter();
        // a tab shown again keeps its loaded flag while it reloads
        AppRunner.await(() -> tab.isFragmentDataLoaded() && adapter.getDataCount() > 0);
        assertTrue("Continue Watching loaded", tab.isFragmentDataLoaded());
        return names(adapter.getMediaContent());
    }

    private static boolean inContinueWatching(String videoId) {
        // Reads the manager's in-memory content, not a screen, and matches by id.
        for (IMediaContent item : MyVideosManager.getContinueWatchingManager().getContent()) {
            if (item.getId().equals(videoId)) {
                return true;
            }
        }
        return false;
    }

    private static List<String> names(List<IMediaContent> items) {
        List<String> names = new ArrayList<>();
        // A null list yields an empty name list instead of throwing.
        for (IMediaContent item : items != null ? items : new ArrayList<IMediaContent>()) {
            names.add(item.getName());
        }
        return names;
    }

    private static boolean requested(String path) {
        for (String request : StubServer.shared().requests()) {
            // Drops the method and its space before matching, so "GET /api/favorites/add" matches
            // "/api/favorites"; being a prefix test, the base path also matches its add request.
            if (request.substring(request.indexOf(' ') + 1).startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    /** The video as the app's video relation answers it. */
    private static Video video(String id) throws IOException {
        java.net.URLConnection connection = new URL(StubServer.shared().baseUrl() + "/api/videos/" + id).openConnection();
        // Issues a token from the server directly and sends it as a Bearer header; the relation
        // answers a JSON array, and only its first element is parsed into a Video.
        connection.setRequestProperty("Authorization", "Bearer " + StubServer.shared().issueToken("").get("access_token"));
        try (InputStream in = connection.getInputStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return new Video().fromJson(JsonParser.parseString(json).getAsJsonArray().get(0).toString());
        }
    }
}
