/*
 * Each test starts the app and then drives SearchActivity as the search view does, by handing it
 * ACTION_SEARCH intents through onNewIntent. The search helper returns once either the results
 * header or the no-results text is visible, so callers can assert on whichever outcome the term
 * produced. One test types into the action bar's SearchView and advances the main looper's clock
 * so a delayed search can run. Another counts recent-search suggestions through a content-provider
 * query before and after a search.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.providers.search.DiscoveryRecentSearchProvider;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A search lists the catalogue's matching shows with their count, and a result opens its
 * show page; each search clears the recent-search suggestions.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() {
        AppRunner.startApp(WelcomeActivity.class);
    }

    /** Opens Search, then submits the term as the search view does: ACTION_SEARCH through onNewIntent. */
    private static SearchActivity search(String term) {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, term));
        SearchActivity activity = controller.get();
        // Waiting on either view lets a term with no matches return as soon as its message shows,
        // just as a matching term does with its header.
        AppRunner.await(() -> activity.findViewById(R.id.search_results_text_layout).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.search_noresults_textview).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void searchListsMatchesAndOpensTheShow() {
        // "forest" is in the name of Kelp Forest and the description of Jungle Pantry.
        SearchActivity activity = search("forest");
        // The count is shown in parentheses: two matches give "(2)".
        assertEquals("(2)", ((TextView) activity.findViewById(R.id.search_results_count_textview)).getText().toString());

        RecyclerView results = activity.findViewById(R.id.search_results_rv);
        results.measure(0, 0);
        results.layout(0, 0, 1080, 1920);
        // The first result opens show s-jungle (Jungle Pantry), as the show_id check below
        // requires. That means the description match is listed ahead of Kelp Forest's name match.
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.content1).performClick();
        Intent showIntent = AppRunner.awaitStarted(ShowActivity.class);
        assertEquals("s-jungle", showIntent.getStringExtra("show_id"));
    }

    @Test
    public void aSearchClearsTheRecentSearches() {
        // The authority is the application package joined to the provider's AUTHORITY constant.
        // The same Uri supplies that authority for saving, and its /suggestions path is queried
        // for counting.
        Uri saved = Uri.parse("content://com.veltavo.desgo" + DiscoveryRecentSearchProvider.AUTHORITY + "/suggestions");
        new SearchRecentSuggestions(RuntimeEnvironment.getApplication(), saved.getAuthority(), DiscoveryRecentSearchProvider.MODE)
                .saveRecentQuery("lava", null);
        // The save is awaited because SearchRecentSuggestions writes on a background thread. The
        // count of 1 confirms the row exists before the search runs.
        AppRunner.await(() -> recentSearches(saved) == 1);
        assertEquals(1, recentSearches(saved));
        search("forest");
        // No extra wait is needed here: search already waited for a result view, so the clearing
        // is expected to have happened by then.
        assertEquals(0, recentSearches(saved));
    }

    private static int recentSearches(Uri saved) {
        // try-with-resources closes the cursor once its row count has been read.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(saved, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void enterAgainOnTheShownResultsLeavesTypingSearching() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity activity = controller.get();
        // The second pass resubmits the same term while its results are already on screen, which
        // is the repeated enter that the test name describes.
        for (int press = 0; press < 2; press++) { // enter on "forest", then again on its results
            controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "forest"));
            AppRunner.await(() -> activity.findViewById(R.id.search_results_text_layout).getVisibility() == View.VISIBLE);
        }
        // The person types "ocean" into the action bar's search field; the search runs after a pause.
        ViewGroup bar = (ViewGroup) activity.getSupportActionBar().getCustomView();
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof SearchView) {
                ((SearchView) bar.getChildAt(i)).setQuery("ocean", false);
            }
        }
        // Two seconds of looper time is meant to exceed the typing pause. setQuery with submit
        // false only changes the text, so any new search must come from that delayed run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppRunner.await(() -> activity.findViewById(R.id.search_noresults_textview).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_noresults_textview).getVisibility());
    }

    @Test
    public void searchWithoutMatchShowsNoResults() {
        SearchActivity activity = search("ocean");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_noresults_textview).getVisibility());
        // Both views are checked, so a no-match search must hide the results header as well as
        // show its message.
        assertEquals(View.GONE, activity.findViewById(R.id.search_results_text_layout).getVisibility());
    }
}
