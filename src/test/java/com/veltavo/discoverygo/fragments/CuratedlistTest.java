/*
 * Opens CuratedlistActivity with the href that the front door's CURATEDLIST_WITH_ID link gives for
 * "cl-winter", then checks the names the adapter holds, the title, and the first bound row. The
 * watched list in WatchedVideosStore is edited before the screen starts and restored at the end,
 * so the first row's full progress bar comes from that list alone. names() reads the adapter's
 * items and gives an empty list while the adapter or its items are not yet set.
 */
package com.veltavo.discoverygo.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.CuratedlistActivity;
import com.veltavo.discoverygo.activities.WelcomeActivity;
import com.veltavo.discoverygo.adapters.CuratedlistVideoAdapter;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.auth.history.WatchedVideosStore;
import com.veltavo.discoverygo.models.api.CuratedlistItem;
import com.veltavo.discoverygo.models.api.enums.RelEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A curated list (CURATEDLIST_WITH_ID) shows its name and its videos in the catalogue's order, a
 * watched one with a full progress bar.
 */
@RunWith(RobolectricTestRunner.class)
public class CuratedlistTest {

    @Test
    public void aCuratedListShowsItsVideos() {
        AppRunner.startApp(WelcomeActivity.class);
        // Arctic 2: Part 2 was played to its end, which leaves no marker, only the watched list.
        WatchedVideosStore.getInstance().getWatchedVideos().addItem("v-arctic-s2e2");
        // The link is a template; replacing "{curatedlistId}" with the id gives the path for that
        // list.
        String href = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.CURATEDLIST_WITH_ID).replace("{curatedlistId}", "cl-winter");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CuratedlistActivity.class).putExtra("curatedlist_href", href);
        CuratedlistActivity activity = Robolectric.buildActivity(CuratedlistActivity.class, intent).setup().get();

        RecyclerView list = activity.findViewById(R.id.rv_videos);
        List<String> expected = Arrays.asList("Arctic 2: Part 2", "Fjord 2: Part 1", "Lava 1: Part 1", "Kelp 1: Part 2", "Arctic 1: Part 1");
        // Polls until the names equal the expected list, order included; names() returns an empty
        // list until then, so the wait does not throw while the adapter is null.
        AppRunner.await(() -> expected.equals(names((CuratedlistVideoAdapter) list.getAdapter())));
        assertEquals(expected, names((CuratedlistVideoAdapter) list.getAdapter()));
        assertEquals("Winter Picks", ((TextView) activity.findViewById(R.id.txt_curatedlist_name)).getText().toString());
        // The rows are built and bound.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals("Arctic 2: Part 2", ((TextView) list.getChildAt(0).findViewById(R.id.txt_video_name)).getText().toString());
        // The watched video, with no marker, shows 100 on its progress bar.
        assertEquals(100, ((ProgressBar) list.getChildAt(0).findViewById(R.id.progress_bar_video)).getProgress());
        // Undoes the addition made at the start on the instance getInstance returns.
        WatchedVideosStore.getInstance().getWatchedVideos().removeItem("v-arctic-s2e2");
    }

    private static List<String> names(CuratedlistVideoAdapter adapter) {
        List<String> names = new ArrayList<>();
        if (adapter != null && adapter.getItems() != null) {
            for (CuratedlistItem item : adapter.getItems()) {
                names.add(item.getItem().getName());
            }
        }
        return names;
    }
}
