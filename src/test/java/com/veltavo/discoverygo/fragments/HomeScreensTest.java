/*
 * Drives the Home screens under Robolectric against the shared stub server. Each test gets an
 * intent from AppRunner.startApp, builds the phone or tablet home activity with it, and waits with
 * AppRunner.await until a content fragment reports its data loaded. It then reads show or item
 * names out of that fragment's adapter. Tests that change the server's behaviour (page size,
 * forced failures) configure StubServer between startApp and building the activity, so the setting
 * covers the requests the Home activity makes. The helpers at the end build the activity, wait for
 * the featured page and pull the carousel names out of its pager adapter.
 */
package com.veltavo.discoverygo.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.ShowActivity;
import com.veltavo.discoverygo.activities.home.HomePhoneActivity;
import com.veltavo.discoverygo.activities.home.HomeTabletActivity;
import com.veltavo.discoverygo.adapters.HomeAllShowsAdapter;
import com.veltavo.discoverygo.adapters.HomeRecentAdapter;
import com.veltavo.discoverygo.adapters2.FeaturedPagerAdapter;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.fragments.home.collections.HomeFeaturedPageFragment;
import com.veltavo.discoverygo.fragments.home.shows.ShowsAzFragment;
import com.veltavo.discoverygo.fragments.home.shows.ShowsRecentFragment;
import com.veltavo.discoverygo.fragments.home.shows.ShowsTabFragment;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.FeaturedItem;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A returning user's Home, reached through the start chain, shows the current network's
 * (the catalogue's first, vtn) featured page, and its shows tab lists that network's shows A-Z
 * (all pages merged) and by air date (later pages as the list scrolls), or the error view.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    /**
     * Featured names the current network's page must show, in carousel order; the phone and tablet
     * tests expect the same three.
     */
    private static final List<String> FEATURED = Arrays.asList("Lava Hunters", "Arctic Trails", "Winter Picks");

    @Before
    public void setUp() {
        // Runs before every test, so each start chain treats the user as returning.
        AppPreferences.setNotFirstTimeUser(RuntimeEnvironment.getApplication());
    }

    @Test
    public void phoneHomeShowsTheCarouselAndTheRecentRow() {
        HomePhoneActivity home = startHome(HomePhoneActivity.class);
        Fragment page = loadedPage(home);
        assertEquals(FEATURED, carousel(page, R.id.vp_featured));

        // The recent row is its own child fragment of the featured page, in container_recent, and
        // loads separately, so it needs its own wait even after the page itself reports loaded.
        BaseContentFragment recent = (BaseContentFragment) page.getChildFragmentManager().findFragmentById(R.id.container_recent);
        AppRunner.await(recent::isFragmentDataLoaded);
        List<String> row = new ArrayList<>();
        // Each CollectionItem wraps the item whose name is read; only the first three entries are
        // checked, so the row may hold more.
        for (CollectionItem item : ((HomeRecentAdapter) ((RecyclerView) recent.getView().findViewById(R.id.rv_recent)).getAdapter()).getItems()) {
            row.add(item.getItem().getName());
        }
        // The newest episodes of the network come first.
        assertEquals(Arrays.asList("Fjord Fishermen Live Weigh-In", "Lava 1: Part 2", "Lava Hunters: First Look"), row.subList(0, 3));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletHomeShowsTheCarousel() {
        HomeTabletActivity home = startHome(HomeTabletActivity.class);
        assertEquals(FEATURED, carousel(loadedPage(home), R.id.rv_featured));
    }

    @Test
    public void showsAzListsTheNetworksShowsByNameAndOpensTheTappedShow() {
        HomePhoneActivity home = startHome(HomePhoneActivity.class);
        ShowsAzFragment az = (ShowsAzFragment) AppRunner.findFragment(home, ShowsAzFragment.class);
        AppRunner.await(az::isFragmentDataLoaded);
        RecyclerView list = (RecyclerView) az.getView().findViewById(R.id.rv_shows);
        assertEquals(Arrays.asList("Arctic Trails", "Ember Valley", "Fjord Fishermen", "Harbor Lights", "Lava Hunters"),
                names(((HomeAllShowsAdapter) list.getAdapter()).getShows()));

        // A RecyclerView has no view holders until it is measured and laid out; without these two
        // calls findViewHolderForAdapterPosition(0) would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The click goes to the content1 view inside the row, not the row itself; row 0 is Arctic
        // Trails, so the started ShowActivity must carry s-arctic.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content1).performClick();
        Intent show = AppRunner.awaitStarted(ShowActivity.class);
        assertEquals("s-arctic", show.getStringExtra("show_id"));
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void tabletShowsTabMergesAllPagesByName() {
        Intent intent = AppRunner.startApp(HomeTabletActivity.class);
        // With a page size of 2 the five shows arrive as three pages (2 + 2 + 1); the A-Z list
        // still holds all five, sorted by name, so every page is fetched and merged before it is
        // shown.
        StubServer.shared().setPageSize(2);
        HomeTabletActivity home = Robolectric.buildActivity(HomeTabletActivity.class, intent).setup().get();
        ShowsAzFragment az = (ShowsAzFragment) AppRunner.findFragment(home, ShowsAzFragment.class);
        AppRunner.await(az::isFragmentDataLoaded);
        // On the tablet the A-Z list sits inside the shows tab fragment, checked through its
        // parent.
        assertTrue(az.getParentFragment() instanceof ShowsTabFragment);
        RecyclerView list = (RecyclerView) az.getView().findViewById(R.id.rv_shows);
        assertEquals(Arrays.asList("Arctic Trails", "Ember Valley", "Fjord Fishermen", "Harbor Lights", "Lava Hunters"),
                names(((HomeAllShowsAdapter) list.getAdapter()).getShows()));
    }

    @Test
    public void showsRecentListsTheNetworksShowsNewestFirstAcrossPages() {
        Intent intent = AppRunner.startApp(HomePhoneActivity.class);
        // Same page size of 2, but this list only adds a page as it is scrolled, so after the
        // first load it holds two shows until the loop below scrolls it.
        StubServer.shared().setPageSize(2);
        HomePhoneActivity home = Robolectric.buildActivity(HomePhoneActivity.class, intent).setup().get();
        ShowsRecentFragment recent = (ShowsRecentFragment) AppRunner.findFragment(home, ShowsRecentFragment.class);
        AppRunner.await(recent::isFragmentDataLoaded);
        RecyclerView list = (RecyclerView) recent.getView().findViewById(R.id.rv_shows);
        List<String> expected = Arrays.asList("Lava Hunters", "Arctic Trails", "Fjord Fishermen", "Ember Valley", "Harbor Lights");
        // Scrolling to the end of the list asks for the next page.
        AppRunner.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.scrollBy(0, 500);
            return expected.equals(names(((HomeAllShowsAdapter) list.getAdapter()).getShows()));
        });
        // Checked again after the wait, so a list that never matched fails here with both lists
        // shown.
        assertEquals(expected, names(((HomeAllShowsAdapter) list.getAdapter()).getShows()));
    }

    @Test
    public void aFailedShowsListShowsTheErrorView() {
        Intent intent = AppRunner.startApp(HomePhoneActivity.class);
        // Set between startApp and building the activity, so the Home activity's request to
        // /api/shows gets status 500 and the activity's error container must become visible.
        StubServer.shared().failNext("/api/shows", 500, 10);
        HomePhoneActivity home = Robolectric.buildActivity(HomePhoneActivity.class, intent).setup().get();
        View error = home.findViewById(R.id.container_activity_error);
        AppRunner.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    @Test
    public void aFailedFeaturedPageShowsTheErrorView() {
        Intent intent = AppRunner.startApp(HomePhoneActivity.class);
        // Same as the shows case, but the featured page's request is the one that fails.
        StubServer.shared().failNext("/api/featured", 500, 10);
        HomePhoneActivity home = Robolectric.buildActivity(HomePhoneActivity.class, intent).setup().get();
        View error = home.findViewById(R.id.container_activity_error);
        AppRunner.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    private static List<String> names(List<Show> shows) {
        List<String> names = new ArrayList<>();
        for (Show show : shows) {
            names.add(show.getName());
        }
        return names;
    }

    /**
     * setup() takes the activity through create, start and resume, using the intent the start
     * chain handed to Home.
     */
    private static <T extends FragmentActivity> T startHome(Class<T> home) {
        return Robolectric.buildActivity(home, AppRunner.startApp(home)).setup().get();
    }

    /**
     * The assertion after the wait carries a message, so a page that never loads fails as
     * "featured page loaded".
     */
    private static Fragment loadedPage(FragmentActivity home) {
        BaseContentFragment page = (BaseContentFragment) AppRunner.findFragment(home, HomeFeaturedPageFragment.class);
        AppRunner.await(page::isFragmentDataLoaded);
        assertTrue("featured page loaded", page.isFragmentDataLoaded());
        return page;
    }

    /**
     * The carousel is a child fragment in container_featured; pagerId picks the phone or tablet
     * view, and the names come straight from the adapter's mFeaturedItems field.
     */
    private static List<String> carousel(Fragment page, int pagerId) {
        Fragment featured = page.getChildFragmentManager().findFragmentById(R.id.container_featured);
        List<String> names = new ArrayList<>();
        for (FeaturedItem item : ((FeaturedPagerAdapter) ((ViewPager) featured.getView().findViewById(pagerId)).getAdapter()).mFeaturedItems) {
            names.add(item.getItem().getName());
        }
        return names;
    }
}
