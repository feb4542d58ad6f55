/*
 * Two checks on live streams. The first builds LiveStreamsActivity after the app has started and
 * reads the name of each bound row. The second uses a large landscape configuration so that the
 * start chain yields HomeTabletActivity, then clicks its live-stream button and waits for
 * LiveStreamsActivity to be started.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.home.HomeTabletActivity;
import com.veltavo.discoverygo.auth.AppPreferences;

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
 * The live streams screen lists the catalogue's live streams; with several networks, Home's
 * Live opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamsActivityTest {

    @Before
    public void setUp() {
        AppRunner.startApp(WelcomeActivity.class);
    }

    @Test
    public void listsTheLiveStreams() {
        LiveStreamsActivity activity = Robolectric.buildActivity(LiveStreamsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_livestreams);
        // With three expected streams, a count above three means the three stream rows plus one
        // more row are present before the list is read.
        AppRunner.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        // Lays the list out in a fixed 1080 by 1920 box so that every adapter position below has a
        // view holder. The loop calls itemView on each holder directly.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The adapter's last row may be its loading row, which has no name.
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_livestream_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        // Each row is titled with its stream's network.
        assertEquals(Arrays.asList("Veltavo Network", "Veltavo Science", "Veltavo Food"), names);
    }

    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void homesLiveButtonOpensTheListWhenThereAreSeveralNetworks() {
        AppPreferences.setNotFirstTimeUser(RuntimeEnvironment.getApplication());
        Intent intent = AppRunner.startApp(HomeTabletActivity.class);
        HomeTabletActivity home = Robolectric.buildActivity(HomeTabletActivity.class, intent).setup().get();
        home.findViewById(R.id.btn_home_live_stream).performClick();
        AppRunner.awaitStarted(LiveStreamsActivity.class);
    }
}
