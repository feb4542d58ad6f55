/*
 * Opens ShowActivity from a show-id intent built by ActivityIntents and checks what its
 * ShowFragment displays once loaded: the season spinner, a chosen season's episodes, the
 * more-shows footer and its screen, the Extras tab, and the error view for an id the catalogue
 * lacks. The @Before step runs the app's start before each test, and the show page is then built
 * directly from the intent. showFragment polls the fragment manager because the ShowFragment may
 * not be attached right after setup. moreShowsFooter scrolls the episode list until the adapter
 * reports its footer. Clicks that open another screen are read back with AppRunner.awaitStarted,
 * whose intent is built into a real activity where the test goes on.
 */
package com.veltavo.discoverygo.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.MoreShowsActivity;
import com.veltavo.discoverygo.activities.ShowActivity;
import com.veltavo.discoverygo.activities.WelcomeActivity;
import com.veltavo.discoverygo.adapters.MoreShowsAdapter;
import com.veltavo.discoverygo.adapters.ShowEpisodesAdapter;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.fragments.show.ShowFragment;
import com.veltavo.discoverygo.models.api.MoreshowsItem;
import com.veltavo.discoverygo.models.api.Season;
import com.veltavo.discoverygo.models.api.Video;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The show page opened by show id (SHOW_WITH_ID, then the show's SHOW_PAGE) lists the
 * catalogue's seasons, a chosen season's episodes, and after the last episode the page's more shows;
 * their title opens the more-shows screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowPageTest {

    @Before
    public void setUp() {
        // Runs the start chain with WelcomeActivity as the first screen; the tests then open show
        // pages directly instead of navigating to them.
        AppRunner.startApp(WelcomeActivity.class);
    }

    @Test
    public void listsTheSeasonsAndAChosenSeasonsEpisodes() {
        ShowFragment show = showFragment(openShow("s-arctic"));
        AppRunner.await(show::isFragmentDataLoaded);
        // The spinner sits in the header_sticky view; its adapter items are Season objects, read
        // in adapter order, so the expected list is 1 then 2.
        Spinner seasons = (Spinner) show.getView().findViewById(R.id.header_sticky).findViewById(R.id.show_spinner);
        List<Integer> numbers = new ArrayList<>();
        for (int i = 0; i < seasons.getAdapter().getCount(); i++) {
            numbers.add(((Season) seasons.getAdapter().getItem(i)).getNumber());
        }
        assertEquals(Arrays.asList(1, 2), numbers);

        // Season 1 is not the latest, so choosing it requests its episodes.
        seasons.setSelection(numbers.indexOf(1));
        // Episodes for the chosen season load asynchronously, so the adapter's list is polled;
        // names() turns a still-null item list into an empty one so the comparison simply fails
        // until then.
        RecyclerView list = (RecyclerView) show.getView().findViewById(R.id.rv_videos);
        List<String> expected = Arrays.asList("Arctic 1: Part 1", "Arctic 1: Part 2");
        AppRunner.await(() -> expected.equals(names(((ShowEpisodesAdapter) list.getAdapter()).getItems())));
        assertEquals(expected, names(((ShowEpisodesAdapter) list.getAdapter()).getItems()));
        // The rows are built and bound.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // After layout, child 0 is the first bound row, so its name view shows the first episode.
        assertEquals("Arctic 1: Part 1", ((TextView) list.getChildAt(0).findViewById(R.id.txt_video_name)).getText().toString());
    }

    @Test
    public void theEpisodesEndWithTheMoreShowsWhichOpenTheirPage() {
        // The footer's layout_moreshows holds one child per more-shows tile, in the page's order;
        // the first is Deep Reef.
        ViewGroup moreShows = (ViewGroup) moreShowsFooter(showFragment(openShow("s-arctic"))).findViewById(R.id.layout_moreshows);
        assertEquals("Deep Reef", ((TextView) moreShows.getChildAt(0).findViewById(R.id.txt_show_name)).getText().toString());

        moreShows.getChildAt(0).performClick();
        assertEquals("s-deep", AppRunner.awaitStarted(ShowActivity.class).getStringExtra("show_id"));
    }

    @Test
    public void theMoreShowsTitleOpensTheMoreShowsScreenWhichOpensAShow() {
        // The title opens MoreShowsActivity; Robolectric only records the started intent, so the
        // test builds the activity from it.
        moreShowsFooter(showFragment(openShow("s-arctic"))).findViewById(R.id.txt_more_shows_title).performClick();
        MoreShowsActivity screen = Robolectric.buildActivity(MoreShowsActivity.class, AppRunner.awaitStarted(MoreShowsActivity.class)).setup().get();
        MoreShowsFragment more = (MoreShowsFragment) AppRunner.findFragment(screen, MoreShowsFragment.class);
        AppRunner.await(more::isFragmentDataLoaded);
        RecyclerView list = (RecyclerView) more.getView().findViewById(R.id.rv_shows);
        List<String> names = new ArrayList<>();
        for (MoreshowsItem item : ((MoreShowsAdapter) list.getAdapter()).getItems()) {
            names.add(item.getItem().getName());
        }
        // The catalogue's shows sharing a genre with Arctic Trails, A-Z.
        assertEquals(Arrays.asList("Deep Reef", "Fjord Fishermen", "Garden Rescue", "Jungle Pantry", "Kelp Forest", "Lava Hunters"), names);

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Position 1 is Fjord Fishermen in the A-Z list above, so its show page must open with
        // s-fjord.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("s-fjord", AppRunner.awaitStarted(ShowActivity.class).getStringExtra("show_id"));
    }

    @Test
    public void theExtrasListTheChosenCategorysClips() {
        ShowActivity activity = openShow("s-arctic");
        ShowFragment show = showFragment(activity);
        AppRunner.await(show::isFragmentDataLoaded);
        // The show's one clip category (CLIPS_CATEGORIES) is selected when the Extras tab shows
        // it, and its clips load through CLIPS_BY_CATEGORY.
        show.getView().findViewById(R.id.right_button).performClick();
        AppRunner.await(() -> AppRunner.visibleText(activity).contains("Arctic Trails: Making Of"));
        List<String> texts = AppRunner.visibleText(activity);
        // The clip must come straight after its category label in the visible text, e.g. label at
        // index 4 puts the clip at index 5.
        assertEquals(texts.indexOf("Behind the Scenes") + 1, texts.indexOf("Arctic Trails: Making Of"));
    }

    @Test
    public void anUnknownShowIdShowsTheErrorView() {
        // s-unknown is not in the catalogue, so the show request fails and the activity's error
        // container becomes visible.
        View error = openShow("s-unknown").findViewById(R.id.container_activity_error);
        AppRunner.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
    }

    private static ShowActivity openShow(String showId) {
        // Only the show id is given; the other three arguments are null.
        Intent intent = ActivityIntents.getShowIntent(RuntimeEnvironment.getApplication(), null, showId, null, null);
        return Robolectric.buildActivity(ShowActivity.class, intent).setup().get();
    }

    /** Scrolls the loaded episode list to its end, where no further page makes the more-shows footer appear, and returns it. */
    private static View moreShowsFooter(ShowFragment show) {
        AppRunner.await(show::isFragmentDataLoaded);
        RecyclerView list = (RecyclerView) show.getView().findViewById(R.id.rv_videos);
        ShowEpisodesAdapter episodes = (ShowEpisodesAdapter) list.getAdapter();
        // Each poll re-lays out and scrolls 500px so the list end is reached and any further page
        // is requested; once none remains, the adapter reports its footer visible.
        AppRunner.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            list.scrollBy(0, 500);
            return episodes.isFooterVisible();
        });
        // The footer holding the more shows is at adapter position itemCount - 2, so the list
        // scrolls there and lays out again to create that row's view holder before it is returned.
        list.scrollToPosition(episodes.getItemCount() - 2);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(episodes.getItemCount() - 2).itemView;
    }

    private static ShowFragment showFragment(ShowActivity activity) {
        // A one-element array lets the lambda store what it finds; each poll scans all fragments
        // and keeps the last ShowFragment seen.
        ShowFragment[] found = new ShowFragment[1];
        AppRunner.await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof ShowFragment) {
                    found[0] = (ShowFragment) f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Returns an empty list for a null video list, so polling comparisons work before the adapter
     * has items.
     */
    private static List<String> names(List<Video> videos) {
        List<String> names = new ArrayList<>();
        if (videos != null) {
            for (Video video : videos) {
                names.add(video.getName());
            }
        }
        return names;
    }
}
