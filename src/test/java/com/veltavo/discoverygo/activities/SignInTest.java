package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.signin.SignInPhoneActivity;
import com.veltavo.discoverygo.adapters.ShowEpisodesAdapter;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.fragments.show.ShowFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J25-J27: the play gate leads an anonymous viewer to TV-provider sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void setUp() {
        AppRunner.startApp(WelcomeActivity.class);
    }

    @Test
    public void anAnonymousTapOnALockedEpisodeOpensSignIn() {
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class, ActivityIntents.getShowIntent(
                RuntimeEnvironment.getApplication(), null, "s-copper", null, null)).setup().get();
        ShowFragment fragment = (ShowFragment) AppRunner.findFragment(show, ShowFragment.class);
        AppRunner.await(fragment::isFragmentDataLoaded);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rv_videos);
        ShowEpisodesAdapter episodes = (ShowEpisodesAdapter) list.getAdapter();
        AppRunner.await(() -> episodes.getItems() != null && !episodes.getItems().isEmpty());
        // The latest season's episodes need a signed-in provider: the anonymous token gets no play link.
        assertEquals("Copper 2: Part 1", episodes.getItems().get(0).getName());
        assertNull(episodes.getItems().get(0).getPlayLinkHref());

        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppRunner.awaitStarted(SignInPhoneActivity.class);
        // started for result with REQUEST_SIGN_IN, so onActivityResult plays the episode after sign-in
        assertEquals(SignInPhoneActivity.REQUEST_SIGN_IN, shadowOf(show).getNextStartedActivityForResult().requestCode);
    }
}
