package com.veltavo.discoverygo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.MyVideosActivity;
import com.veltavo.discoverygo.activities.ShowActivity;
import com.veltavo.discoverygo.activities.SplashActivity;
import com.veltavo.discoverygo.activities.WelcomeActivity;
import com.veltavo.discoverygo.activities.home.HomeInfoActivity;
import com.veltavo.discoverygo.activities.home.HomePhoneActivity;
import com.veltavo.discoverygo.adapters.HomeRecentAdapter;
import com.veltavo.discoverygo.adapters.MyVideosAdapter;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.fragments.home.collections.HomeFeaturedPageFragment;
import com.veltavo.discoverygo.fragments.myvideos.AbstractMyVideosFragment;
import com.veltavo.discoverygo.fragments.myvideos.FavoritesFragment;
import com.veltavo.discoverygo.fragments.myvideos.WatchlistFragment;
import com.veltavo.discoverygo.fragments.show.ShowFragment;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * With the user's lists (signed out, so kept on the device), the show page's heart puts the
 * show in the Favorite Shows tab; the info page, opened from Home's recent row, puts the video in
 * the Watch Later tab and takes it out again.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

    @Test
    public void theShowPagesHeartPutsTheShowInFavoriteShows() {
        startWithListsOnDevice(WelcomeActivity.class);
        ShowActivity page = Robolectric.buildActivity(ShowActivity.class,
                ActivityIntents.getShowIntent(RuntimeEnvironment.getApplication(), null, "s-arctic", null, null)).setup().get();
        ShowFragment show = (ShowFragment) AppRunner.findFragment(page, ShowFragment.class);
        AppRunner.await(show::isFragmentDataLoaded);

        show.getView().findViewById(R.id.txt_favorite).performClick();

        assertEquals(Collections.singletonList("Arctic Trails"),
                listed(ActivityIntents.getMyShowsIntent(RuntimeEnvironment.getApplication(), null, false, true), FavoritesFragment.class));
    }

    @Test
    public void theInfoPageFromHomeShowsTheVideoAndTogglesWatchLater() {
        AppPreferences.setNotFirstTimeUser(RuntimeEnvironment.getApplication());
        HomePhoneActivity home = Robolectric.buildActivity(HomePhoneActivity.class, startWithListsOnDevice(HomePhoneActivity.class)).setup().get();
        Fragment page = AppRunner.findFragment(home, HomeFeaturedPageFragment.class);
        BaseContentFragment recent = (BaseContentFragment) page.getChildFragmentManager().findFragmentById(R.id.container_recent);
        AppRunner.await(recent::isFragmentDataLoaded);
        RecyclerView row = (RecyclerView) recent.getView().findViewById(R.id.rv_recent);
        assertEquals("Lava 1: Part 2", ((HomeRecentAdapter) row.getAdapter()).getItems().get(1).getItem().getName());
        row.measure(0, 0);
        row.layout(0, 0, 1080, 600);
        row.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_home_info_button).performClick();

        HomeInfoActivity info = Robolectric.buildActivity(HomeInfoActivity.class, AppRunner.awaitStarted(HomeInfoActivity.class)).setup().get();
        TextView episode = info.findViewById(R.id.txt_episode_name);
        AppRunner.await(() -> episode.getText().length() > 0);
        assertEquals("Lava 1: Part 2", episode.getText().toString());

        CheckBox watchLater = info.findViewById(R.id.chk_watchlist_add_remove);
        watchLater.performClick();
        Intent watchLaterTab = ActivityIntents.getWatchLaterIntent(info);
        assertEquals(Collections.singletonList("Lava 1: Part 2"), listed(watchLaterTab, WatchlistFragment.class));

        watchLater.performClick();
        assertEquals(Collections.emptyList(), listed(watchLaterTab, WatchlistFragment.class));
    }

    /**
     * Starts the app as AppRunner.startApp does, with the settings' remote storage off: the anonymous
     * token the start fetches would otherwise send the lists to the server. As in a new process, the
     * list managers of an earlier start in this JVM are gone.
     */
    private static Intent startWithListsOnDevice(Class<?> firstScreen) {
        StubServer.shared().reset();
        StubServer.shared().setFeature("useRemoteStorageForAuth", false);
        ReflectionHelpers.setStaticField(MyVideosManager.class, "sInstance", null);
        Robolectric.buildActivity(SplashActivity.class).setup();
        return AppRunner.awaitStarted(firstScreen);
    }

    /**
     * With a token, a tap's list change and a list's reload of its stored videos run in the
     * background; a person looks and taps again after they are done (one second without a request).
     */
    private static void settle() {
        long[] quiet = {-1, System.currentTimeMillis()};
        AppRunner.await(() -> {
            int seen = StubServer.shared().requests().size();
            if (seen != quiet[0]) {
                quiet[0] = seen;
                quiet[1] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - quiet[1] > 1000;
        });
    }

    /** Opens My Videos on the given tab and returns the names its list shows once loaded. */
    private static List<String> listed(Intent intent, Class<? extends AbstractMyVideosFragment> tab) {
        settle();
        MyVideosActivity myVideos = Robolectric.buildActivity(MyVideosActivity.class, intent).setup().get();
        AbstractMyVideosFragment list = (AbstractMyVideosFragment) AppRunner.findFragment(myVideos, tab);
        AppRunner.await(list::isFragmentDataLoaded);
        assertTrue(tab.getSimpleName() + " loaded", list.isFragmentDataLoaded());
        List<String> names = new ArrayList<>();
        settle();
        List<IMediaContent> items = ((MyVideosAdapter) ((RecyclerView) list.getView().findViewById(R.id.rv_videos)).getAdapter()).getMediaContent();
        for (IMediaContent item : items != null ? items : new ArrayList<IMediaContent>()) {
            names.add(item.getName());
        }
        return names;
    }
}
