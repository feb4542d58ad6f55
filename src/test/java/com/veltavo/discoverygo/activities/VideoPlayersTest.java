package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.home.HomePhoneActivity;
import com.veltavo.discoverygo.activities.home.HomeTabletActivity;
import com.veltavo.discoverygo.activities.videoplayer.live.LiveVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.activities.videoplayer.live.LiveVideoPlayerTabletActivity;
import com.veltavo.discoverygo.activities.videoplayer.preview.PreviewVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerTabletActivity;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.fragments.show.ShowFragment;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.chromecast.DiscoveryCastManager;
import com.veltavo.discoverygo.fragments.chromecast.ChromecastPlayerFragment;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.fragments.chromecast.LocalVideoPlayerFragment;
import com.veltavo.discoverygo.fragments.home.collections.HomeFeaturedPageFragment;
import com.veltavo.discoverygo.fragments.myvideos.WatchlistFragment;
import com.veltavo.discoverygo.fragments.upnext.UpNextVideoFragment;
import com.veltavo.player.ExoPlayerWrapper;
import com.veltavo.player.listener.PlayerEventListener;
import com.veltavo.stubserver.StubServer;

import com.google.android.gms.cast.MediaInfo;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The players, opened from the app's screens, play the stand-in's HLS streams with their
 * ad breaks; progress is saved and resumed; a seek past an unwatched break plays it first.
 * Robolectric's SurfaceView never creates its surface, so startSurface does what the device does.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {

    private Object myVideosManagerBefore;

    @Before
    public void setUp() {
        // As in a new process: no My Videos manager (with its settings and progress) from another
        // test; the one found is put back afterwards for the tests that follow.
        myVideosManagerBefore = ReflectionHelpers.getStaticField(MyVideosManager.class, "sInstance");
        ReflectionHelpers.setStaticField(MyVideosManager.class, "sInstance", null);
        AppPreferences.setNotFirstTimeUser(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(MyVideosManager.class, "sInstance", myVideosManagerBefore);
    }

    @Test
    public void anEpisodeFromHomePlaysWithItsPreroll() {
        VodVideoPlayerPhoneActivity player = openFromHome(AppRunner.startApp(HomePhoneActivity.class));
        // The player stays fullscreen each time its window regains focus, as after a dialog.
        player.onWindowFocusChanged(true);
        player.onWindowFocusChanged(true);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, player.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        LocalVideoPlayerFragment local = startSurface(player);
        View adControls = player.findViewById(R.id.ad_controls_container);
        playUntil(() -> adControls.getVisibility() == View.VISIBLE);
        // The preroll plays under the ad controls; the seek bar marks both breaks.
        assertEquals(View.VISIBLE, adControls.getVisibility());
        SeekBar seekBar = player.findViewById(R.id.asset_controls_container).findViewById(R.id.seek_bar);
        assertEquals(Arrays.asList(0f, 0.5f), ReflectionHelpers.getField(seekBar, "mMarkers"));
        AtomicBoolean adPlaying = ReflectionHelpers.getField(player, "mIsAdPlaying");
        playUntil(() -> !adPlaying.get());
        assertFalse(adPlaying.get());
        playUntil(() -> local.getPlaybackPosition() >= 5000);
        assertTrue(StubServer.shared().requests().stream().anyMatch(r -> r.startsWith("GET /streams/ping/vod/v-lava-s1e2/") && r.contains("ev=start")));
        // The client sends the ad beacons itself (suspendServerBeaconing.vod) and the view beacons.
        List<String> beacons = StubServer.shared().beacons();
        assertTrue(beacons.toString(), beacons.stream().anyMatch(b -> b.contains("/ad/preroll-0/0/impressions")));
        assertTrue(beacons.toString(), beacons.stream().anyMatch(b -> b.contains("/view?kind=vod")));
    }

    @Test
    public void reopeningAVideoResumesWhereItStopped() {
        // Progress kept on the device (the settings' remote storage off).
        StubServer.shared().reset();
        StubServer.shared().setFeature("useRemoteStorageForAuth", false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        VodVideoPlayerPhoneActivity player = openFromHome(AppRunner.awaitStarted(HomePhoneActivity.class));
        LocalVideoPlayerFragment local = startSurface(player);
        playUntil(() -> local.getPlaybackPosition() >= 40000);
        // The person keeps watching for a few seconds: progress is handed over at most every 5 s.
        try {
            Thread.sleep(5100);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        playUntil(() -> local.getPlaybackPosition() >= 45000);
        player.onBackPressed();
        // Saved every 30 s of content at most, a second after the player hands it over.
        AppRunner.await(() -> MyVideosManager.getInstance().getPosition2("v-lava-s1e2") > 0);
        long saved = MyVideosManager.getInstance().getPosition2("v-lava-s1e2");
        assertTrue(saved + " " + AppPreferences.getContinueWatching(RuntimeEnvironment.getApplication()), saved >= 30000 && saved <= 46000);

        VodVideoPlayerPhoneActivity reopened = Robolectric.buildActivity(VodVideoPlayerPhoneActivity.class, player.getIntent()).setup().get();
        LocalVideoPlayerFragment resumed = startSurface(reopened);
        playUntil(() -> resumed.getPlaybackPosition() > 0);
        assertTrue(resumed.getPlaybackPosition() >= saved && resumed.getPlaybackPosition() < saved + 5000);
    }

    @Test
    public void skippingToTheEndPlaysTheSkippedBreakThenTheNextEpisode() {
        ShowFragment show = openShow("s-lava");
        RecyclerView episodes = show.getView().findViewById(R.id.rv_videos);
        episodes.measure(0, 0);
        episodes.layout(0, 0, 1080, 1920);
        episodes.findViewHolderForAdapterPosition(0).itemView.performClick();
        acceptCellularNotice();
        VodVideoPlayerPhoneActivity player = Robolectric.buildActivity(VodVideoPlayerPhoneActivity.class,
                AppRunner.awaitStarted(VodVideoPlayerPhoneActivity.class)).setup().get();
        LocalVideoPlayerFragment local = startSurface(player);
        playUntil(() -> local.getPlaybackPosition() > 0);

        // The person drags the seek bar to its end: the midroll passed over plays first.
        dragSeekBarToTheEnd(player);
        View adControls = player.findViewById(R.id.ad_controls_container);
        playUntil(() -> adControls.getVisibility() == View.VISIBLE);
        assertEquals(1320000, local.getPlaybackPosition());
        playUntil(() -> local.getPlaybackPosition() > 2600000);
        assertTrue(local.getPlaybackPosition() >= 2613000);

        // At the end the phone plays the show's next episode.
        playUntil(player::isFinishing);
        Intent next = AppRunner.awaitStarted(VodVideoPlayerPhoneActivity.class);
        assertTrue(next.getStringExtra("video_object").contains("\"id\":\"v-lava-s1e2\""));
    }

    @Test
    public void aLiveStreamFromTheListPlaysAndTakesAPingAnnouncedBreak() {
        AppRunner.startApp(HomePhoneActivity.class);
        LiveStreamsActivity list = Robolectric.buildActivity(LiveStreamsActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_livestreams);
        AppRunner.await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 3);
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        acceptCellularNotice();
        LiveVideoPlayerPhoneActivity player = Robolectric.buildActivity(LiveVideoPlayerPhoneActivity.class,
                AppRunner.awaitStarted(LiveVideoPlayerPhoneActivity.class)).setup().get();
        startSurface(player);
        // The stream has no preplay breaks; the ping announces one at 20 s, which the player takes.
        AtomicBoolean adPlaying = ReflectionHelpers.getField(player, "mIsAdPlaying");
        playUntil(adPlaying::get);
        assertTrue(adPlaying.get());
        assertTrue(StubServer.shared().requests().stream().anyMatch(r -> r.startsWith("GET /streams/ping/live/l-vtn/")));
        playUntil(() -> !adPlaying.get());
        assertFalse(adPlaying.get());
    }

    @Test
    public void theShowPagesPreviewPlaysAndBackLeavesIt() {
        openShow("s-lava").getView().findViewById(R.id.txt_preview).performClick();
        Intent preview = AppRunner.awaitStarted(PreviewVideoPlayerPhoneActivity.class);
        ActivityController<PreviewVideoPlayerPhoneActivity> controller = Robolectric.buildActivity(PreviewVideoPlayerPhoneActivity.class, preview).setup();
        PreviewVideoPlayerPhoneActivity player = controller.get();
        LocalVideoPlayerFragment local = startSurface(player);
        playUntil(() -> local.getPlaybackPosition() > 0);
        assertTrue(StubServer.shared().requests().stream().anyMatch(r -> r.startsWith("GET /streams/hls/vod/v-lava-preview/")));
        player.onBackPressed();
        assertTrue(player.isFinishing());

        // Once the left player is destroyed, the next one's loading no longer reaches it.
        ExoPlayerWrapper left = ReflectionHelpers.getField(local, "mVideoPlayer");
        controller.pause().stop().destroy();
        List<String> heard = new CopyOnWriteArrayList<>();
        left.mListeners.add((PlayerEventListener) Proxy.newProxyInstance(PlayerEventListener.class.getClassLoader(),
                new Class<?>[] {PlayerEventListener.class}, (proxy, method, args) -> heard.add(method.getName())));
        LocalVideoPlayerFragment again = startSurface(Robolectric.buildActivity(PreviewVideoPlayerPhoneActivity.class, preview).setup().get());
        playUntil(() -> again.getPlaybackPosition() > 0);
        assertTrue(heard.toString(), heard.isEmpty());
    }

    @Test
    public void aCastLoadWaitsForTheReceiverOffTheMainThreadAndADisconnectPlaysLocallyAgain() {
        // As in a new process: a cast manager without the cast listeners of earlier tests' players.
        ReflectionHelpers.setStaticField(DiscoveryCastManager.class, "mCastManager", null);
        DiscoveryCastManager cast = DiscoveryCastManager.initialize(RuntimeEnvironment.getApplication());
        VodVideoPlayerPhoneActivity player = openFromHome(AppRunner.startApp(HomePhoneActivity.class));
        LocalVideoPlayerFragment local = startSurface(player);
        playUntil(() -> local.getPlaybackPosition() > 0);

        // A device connects: the cast player's load waits for the receiver while the main looper runs.
        cast.reportConnected();
        AppRunner.findFragment(player, ChromecastPlayerFragment.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(cast.getRemoteMediaInformation());
        // The receiver app runs: the load goes out with the episode's stream and the token.
        cast.onApplicationConnected(null, null, "session", true);
        AppRunner.await(() -> cast.getRemoteMediaInformation() != null);
        MediaInfo media = cast.getRemoteMediaInformation();
        assertTrue(media.getContentId(), media.getContentId().contains("/streams/hls/vod/v-lava-s1e2/"));
        assertTrue(media.getCustomData().toString().contains(AuthManager.getInstance().mEntitlementToken.getAccessToken()));

        cast.reportDisconnected();
        assertNotSame(local, AppRunner.findFragment(player, LocalVideoPlayerFragment.class));
    }

    /** Home's recent row's second episode (Lava 1: Part 2), through the cellular notice. */
    private static VodVideoPlayerPhoneActivity openFromHome(Intent homeIntent) {
        HomePhoneActivity home = Robolectric.buildActivity(HomePhoneActivity.class, homeIntent).setup().get();
        BaseContentFragment page = (BaseContentFragment) AppRunner.findFragment(home, HomeFeaturedPageFragment.class);
        AppRunner.await(page::isFragmentDataLoaded);
        BaseContentFragment recent = (BaseContentFragment) page.getChildFragmentManager().findFragmentById(R.id.container_recent);
        AppRunner.await(recent::isFragmentDataLoaded);
        RecyclerView row = recent.getView().findViewById(R.id.rv_recent);
        row.measure(0, 0);
        row.layout(0, 0, 1080, 600);
        row.findViewHolderForAdapterPosition(1).itemView.performClick();
        acceptCellularNotice();
        Intent intent = AppRunner.awaitStarted(VodVideoPlayerPhoneActivity.class);
        return Robolectric.buildActivity(VodVideoPlayerPhoneActivity.class, intent).setup().get();
    }

    private static ShowFragment openShow(String showId) {
        AppRunner.startApp(HomePhoneActivity.class);
        Intent show = ActivityIntents.getShowIntent(RuntimeEnvironment.getApplication(), null, showId, null, null);
        ShowActivity page = Robolectric.buildActivity(ShowActivity.class, show).setup().get();
        ShowFragment fragment = (ShowFragment) AppRunner.findFragment(page, ShowFragment.class);
        AppRunner.await(fragment::isFragmentDataLoaded);
        return fragment;
    }

    /** The cellular notice shows first on a mobile network; OK goes on to the player. */
    private static void acceptCellularNotice() {
        AppRunner.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Finds the local player and creates its surface, as a device does once the view is laid out. */
    private static LocalVideoPlayerFragment startSurface(FragmentActivity activity) {
        LocalVideoPlayerFragment local = (LocalVideoPlayerFragment) AppRunner.findFragment(activity, LocalVideoPlayerFragment.class);
        AppRunner.await(() -> local.getView() != null);
        SurfaceView surface = local.getView().findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return local;
    }

    /** The person drags the player's seek bar to its end. */
    private static void dragSeekBarToTheEnd(FragmentActivity player) {
        SeekBar seekBar = player.findViewById(R.id.asset_controls_container).findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        drag.onProgressChanged(seekBar, 99, true);
        drag.onStopTrackingTouch(seekBar);
    }

    /**
     * Lets playback run until the condition holds (at most 20 s of wall time): the main looper's
     * clock moves 250 ms at a time, with a pause for the player's loading threads.
     */
    private static void playUntil(BooleanSupplier condition) {
        AppRunner.await(condition, Duration.ofMillis(250), 20000);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void onATabletWithOneNetworkUpNextFromWatchLaterCountsDownAndHomesLivePlays() {
        // Lava 1: Part 1 is put in Watch Later from its show page (the lists kept on the device).
        StubServer.shared().reset();
        StubServer.shared().setFeature("useRemoteStorageForAuth", false);
        StubServer.shared().setNetworkCount(1);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent homeIntent = AppRunner.awaitStarted(HomeTabletActivity.class);
        ShowActivity page = Robolectric.buildActivity(ShowActivity.class,
                ActivityIntents.getShowIntent(RuntimeEnvironment.getApplication(), null, "s-lava", null, null)).setup().get();
        ShowFragment show = (ShowFragment) AppRunner.findFragment(page, ShowFragment.class);
        AppRunner.await(show::isFragmentDataLoaded);
        RecyclerView episodes = show.getView().findViewById(R.id.rv_videos);
        episodes.measure(0, 0);
        episodes.layout(0, 0, 1280, 800);
        episodes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chk_watchlist_add_remove).performClick();

        MyVideosActivity myVideos = Robolectric.buildActivity(MyVideosActivity.class, ActivityIntents.getWatchLaterIntent(page)).setup().get();
        ((ViewPager) myVideos.findViewById(R.id.vp_myvideos)).setCurrentItem(2); // the tablet's Watch Later tab
        BaseContentFragment list = (BaseContentFragment) AppRunner.findFragment(myVideos, WatchlistFragment.class);
        playUntil(list::isFragmentDataLoaded);
        RecyclerView videos = list.getView().findViewById(R.id.rv_videos);
        videos.measure(0, 0);
        videos.layout(0, 0, 1280, 800);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        acceptCellularNotice();
        VodVideoPlayerTabletActivity player = Robolectric.buildActivity(VodVideoPlayerTabletActivity.class,
                AppRunner.awaitStarted(VodVideoPlayerTabletActivity.class)).setup().get();
        LocalVideoPlayerFragment local = startSurface(player);
        playUntil(() -> local.getPlaybackPosition() > 0);

        // Near the end (after the midroll passed over) the up-next panel counts down, then plays it.
        dragSeekBarToTheEnd(player);
        UpNextVideoFragment upNext = (UpNextVideoFragment) AppRunner.findFragment(player, UpNextVideoFragment.class);
        playUntil(() -> upNext.mUpNextCountdownTextView != null && upNext.mUpNextCountdownTextView.getText().toString().startsWith("starts in"));
        assertTrue(upNext.mUpNextCountdownTextView.getText().toString().startsWith("starts in"));
        playUntil(player::isFinishing);
        Intent next = AppRunner.awaitStarted(VodVideoPlayerTabletActivity.class);
        assertTrue(next.getStringExtra("video_object"), next.getStringExtra("video_object").contains("\"id\":\"v-lava-s1e2\""));

        // With a single network, Home's Live button plays its live stream at once.
        HomeTabletActivity home = Robolectric.buildActivity(HomeTabletActivity.class, homeIntent).setup().get();
        home.findViewById(R.id.btn_home_live_stream).performClick();
        LiveVideoPlayerTabletActivity live = Robolectric.buildActivity(LiveVideoPlayerTabletActivity.class,
                AppRunner.awaitStarted(LiveVideoPlayerTabletActivity.class)).setup().get();
        LocalVideoPlayerFragment liveLocal = startSurface(live);
        playUntil(() -> liveLocal.getPlaybackPosition() > 0);
        assertTrue(liveLocal.getPlaybackPosition() > 0);
        assertTrue(StubServer.shared().requests().stream().anyMatch(r -> r.startsWith("GET /streams/hls/live/l-vtn/")));
    }
}
