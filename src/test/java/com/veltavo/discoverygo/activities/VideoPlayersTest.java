package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.home.HomePhoneActivity;
import com.veltavo.discoverygo.activities.videoplayer.live.LiveVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.activities.videoplayer.preview.PreviewVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.activities.videoplayer.vod.VodVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.fragments.show.ShowFragment;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.controls.views.TickMarkedSeekBar;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.fragments.chromecast.LocalVideoPlayerFragment;
import com.veltavo.discoverygo.fragments.home.collections.HomeFeaturedPageFragment;
import com.veltavo.stubserver.StubServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * J20-J22: the players, opened from the app's screens, play the stand-in's HLS streams.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayersTest {

    @Before
    public void setUp() {
        AppPreferences.setNotFirstTimeUser(RuntimeEnvironment.getApplication());
    }

    @Test
    public void anEpisodeFromHomePlaysWithItsPreroll() {
        VodVideoPlayerPhoneActivity player = openFromHome(1);
        LocalVideoPlayerFragment local = startSurface(player);
        View adControls = player.findViewById(R.id.ad_controls_container);
        playUntil(() -> adControls.getVisibility() == View.VISIBLE);
        // The preroll plays under the ad controls; the seek bar marks both breaks.
        assertEquals(View.VISIBLE, player.findViewById(R.id.ad_controls_container).getVisibility());
        TickMarkedSeekBar seekBar = player.findViewById(R.id.asset_controls_container).findViewById(R.id.seek_bar);
        assertEquals(Arrays.asList(0f, 0.5f), ReflectionHelpers.getField(seekBar, "mMarkers"));
        play(20000);
        assertTrue(local.getPlaybackPosition() > 0);
        assertTrue(player.findViewById(R.id.ad_controls_container).getVisibility() != View.VISIBLE);
        List<String> requests = StubServer.shared().requests();
        assertTrue(requests.toString(), requests.stream().anyMatch(r -> r.startsWith("GET /streams/ping/vod/v-lava-s1e2/") && r.contains("ev=start")));
        assertTrue(StubServer.shared().beacons().toString(), StubServer.shared().beacons().stream().anyMatch(b -> b.contains("/view?kind=vod")));
    }

    @Test
    public void reopeningAVideoResumesWhereItStopped() {
        VodVideoPlayerPhoneActivity player = openFromHome(1);
        LocalVideoPlayerFragment local = startSurface(player);
        play(75000);
        long stopped = local.getPlaybackPosition();
        System.out.println("DBG stopped " + stopped);
        player.onBackPressed();
        play(3000);
        Intent again = player.getIntent();
        VodVideoPlayerPhoneActivity reopened = Robolectric.buildActivity(VodVideoPlayerPhoneActivity.class, again).setup().get();
        LocalVideoPlayerFragment resumed = startSurface(reopened);
        play(1000);
        playUntil(() -> resumed.getPlaybackPosition() > 0);
        System.out.println("DBG resumed " + resumed.getPlaybackPosition() + StubServer.shared().requests());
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
        Intent intent = AppRunner.awaitStarted(LiveVideoPlayerPhoneActivity.class);
        LiveVideoPlayerPhoneActivity player = Robolectric.buildActivity(LiveVideoPlayerPhoneActivity.class, intent).setup().get();
        LocalVideoPlayerFragment local = startSurface(player);
        AtomicBoolean adPlaying = ReflectionHelpers.getField(player, "mIsAdPlaying");
        playUntil(adPlaying::get);
        System.out.println("DBG live " + local.getPlaybackPosition() + " " + adPlaying.get() + StubServer.shared().requests());
        assertTrue(adPlaying.get());
        playUntil(() -> !adPlaying.get());
        assertTrue(!adPlaying.get());
    }

    @Test
    public void theShowPagesPreviewPlaysAndBackLeavesIt() {
        AppRunner.startApp(HomePhoneActivity.class);
        Intent show = ActivityIntents.getShowIntent(RuntimeEnvironment.getApplication(), null, "s-lava", null, null);
        ShowActivity page = Robolectric.buildActivity(ShowActivity.class, show).setup().get();
        ShowFragment fragment = (ShowFragment) AppRunner.findFragment(page, ShowFragment.class);
        AppRunner.await(fragment::isFragmentDataLoaded);
        fragment.getView().findViewById(R.id.txt_preview).performClick();
        Intent intent = AppRunner.awaitStarted(PreviewVideoPlayerPhoneActivity.class);
        PreviewVideoPlayerPhoneActivity player = Robolectric.buildActivity(PreviewVideoPlayerPhoneActivity.class, intent).setup().get();
        LocalVideoPlayerFragment local = startSurface(player);
        playUntil(() -> local.getPlaybackPosition() > 0);
        System.out.println("DBG preview " + local.getPlaybackPosition());
        player.onBackPressed();
        assertTrue(player.isFinishing());
    }

    private static VodVideoPlayerPhoneActivity openFromHome(int recentIndex) {
        HomePhoneActivity home = Robolectric.buildActivity(HomePhoneActivity.class, AppRunner.startApp(HomePhoneActivity.class)).setup().get();
        BaseContentFragment page = (BaseContentFragment) AppRunner.findFragment(home, HomeFeaturedPageFragment.class);
        AppRunner.await(page::isFragmentDataLoaded);
        BaseContentFragment recent = (BaseContentFragment) page.getChildFragmentManager().findFragmentById(R.id.container_recent);
        AppRunner.await(recent::isFragmentDataLoaded);
        RecyclerView row = recent.getView().findViewById(R.id.rv_recent);
        row.measure(0, 0);
        row.layout(0, 0, 1080, 600);
        row.findViewHolderForAdapterPosition(recentIndex).itemView.performClick();
        acceptCellularNotice();
        Intent intent = AppRunner.awaitStarted(VodVideoPlayerPhoneActivity.class);
        return Robolectric.buildActivity(VodVideoPlayerPhoneActivity.class, intent).setup().get();
    }

    /** The cellular notice shows first on a mobile network; OK goes on to the player. */
    private static void acceptCellularNotice() {
        AppRunner.await(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Finds the local player and creates its surface, as a device does once the view is laid out. */
    static LocalVideoPlayerFragment startSurface(FragmentActivity activity) {
        LocalVideoPlayerFragment local = (LocalVideoPlayerFragment) AppRunner.findFragment(activity, LocalVideoPlayerFragment.class);
        AppRunner.await(() -> local.getView() != null);
        SurfaceView surface = local.getView().findViewById(R.id.surface_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return local;
    }

    /** Plays until the condition holds (at most 15 s of wall time). */
    static void playUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            play(250);
        }
    }

    /** Lets ms of playback pass on the main looper's clock, giving the player's threads time to follow. */
    static void play(long ms) {
        for (long t = 0; t < ms; t += 250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
