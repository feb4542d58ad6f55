/*
 * Starts the app at WelcomeActivity before the test, then drives GenresActivity under Robolectric.
 * It waits for the genre grid to fill, lays the grid out so that view holders exist, clicks the
 * first genre cell and rebuilds GenreShowsActivity from the intent that click started. Show names
 * are gathered by walking the laid-out show list's view tree, so only name views that are bound,
 * visible and non-empty count. The names are compared in view order.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.genres.GenreShowsActivity;
import com.veltavo.discoverygo.activities.genres.GenresActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The genres page opens a genre, whose page lists that genre's shows only.
 */
@RunWith(RobolectricTestRunner.class)
public class GenresActivityTest {

    @Before
    public void setUp() {
        AppRunner.startApp(WelcomeActivity.class);
    }

    @Test
    public void aGenreListsItsShows() {
        GenresActivity genres = Robolectric.buildActivity(GenresActivity.class).setup().get();
        RecyclerView grid = genres.findViewById(R.id.rv_content);
        // The adapter always holds its loading row; genre rows come before it.
        AppRunner.await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 1);
        // Without a layout pass a RecyclerView creates no view holders, so
        // findViewHolderForAdapterPosition(0) would return null and the click below would throw.
        layOut(grid);
        // The first genre of the catalogue is Adventure.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content1).performClick();
        Intent genreIntent = AppRunner.awaitStarted(GenreShowsActivity.class);

        GenreShowsActivity genre = Robolectric.buildActivity(GenreShowsActivity.class, genreIntent).setup().get();
        RecyclerView shows = genre.findViewById(R.id.rv_shows);
        // showNames lays the list out again on every poll, so rows bound after the data arrives
        // are picked up. The wait stops at the first non-empty result, and the assertion then
        // reads the list once more.
        AppRunner.await(() -> !showNames(shows).isEmpty());
        assertEquals(Arrays.asList("Arctic Trails", "Fjord Fishermen", "Jungle Pantry", "Lava Hunters"), showNames(shows));
    }

    /**
     * measure(0, 0) passes an UNSPECIFIED MeasureSpec for both axes. The layout call then fixes
     * the list to a 1080 by 1920 box, which makes it create and bind child rows for that area.
     */
    private static void layOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    private static List<String> showNames(RecyclerView list) {
        layOut(list);
        List<String> names = new ArrayList<>();
        collectNames(list, names);
        return names;
    }

    /**
     * Depth-first walk. A view with id txt_show_name that is visible and has text is taken, and
     * its subtree is not entered. Any other ViewGroup is searched child by child, so names come
     * out in view order. Hidden or empty name views add nothing.
     */
    private static void collectNames(View view, List<String> names) {
        if (view.getId() == R.id.txt_show_name && view.getVisibility() == View.VISIBLE && ((TextView) view).length() > 0) {
            names.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectNames(((ViewGroup) view).getChildAt(i), names);
            }
        }
    }
}
