/*
 * Starts phone Home against the stub server and reads the featured carousel of
 * HomeFeaturedPageFragment. It then clicks a network's label in the drawer and waits for the same
 * fragment to drop and regain its loaded state before reading the carousel again. Views are found
 * with findText, a depth-first search that MyVideosTest also calls, and carousel, which reads the
 * featured child fragment's ViewPager adapter. The last check compares the Home row's selector
 * background with the default navigation colour.
 */
package com.veltavo.discoverygo.fragments;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.home.HomePhoneActivity;
import com.veltavo.discoverygo.adapters2.FeaturedPagerAdapter;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.fragments.home.collections.HomeFeaturedPageFragment;
import com.veltavo.discoverygo.models.api.FeaturedItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Choosing another network in Home's drawer reloads Home with that network's featured page and
 * shows the Home row as not chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNavigationTest {

    @Test
    public void choosingAnotherNetworkReloadsHomeWithItsPage() {
        AppPreferences.setNotFirstTimeUser(RuntimeEnvironment.getApplication());
        HomePhoneActivity home = Robolectric.buildActivity(HomePhoneActivity.class, AppRunner.startApp(HomePhoneActivity.class)).setup().get();
        BaseContentFragment page = (BaseContentFragment) AppRunner.findFragment(home, HomeFeaturedPageFragment.class);
        AppRunner.await(page::isFragmentDataLoaded);
        // The default page's carousel, in order.
        assertEquals(Arrays.asList("Lava Hunters", "Arctic Trails", "Winter Picks"), carousel(page));

        View[] science = new View[1];
        // Polls until a TextView with that text exists anywhere in the window, storing it in a
        // one-element array the lambda can write.
        AppRunner.await(() -> (science[0] = findText(home.getWindow().getDecorView(), "Veltavo Science")) != null);
        for (View v = science[0]; !v.performClick(); v = (View) v.getParent()) {
            // the drawer row's click listener sits on one of the label's parents
        }
        // Waits for the flag to drop first, so the next wait cannot pass on the old page's loaded
        // state.
        AppRunner.await(() -> !page.isFragmentDataLoaded());
        AppRunner.await(page::isFragmentDataLoaded);
        assertEquals(Arrays.asList("Ion Storm: The Big One", "Winter Picks"), carousel(page));
        // The Home row, no longer chosen, shows the drawer's background beside its name.
        View homeRow = (View) findText(home.findViewById(R.id.vsl_network_slider), home.getString(R.string.navigation_home)).getParent();
        assertEquals(ContextCompat.getColor(home, R.color.navigation_background_default),
                ((ColorDrawable) homeRow.findViewById(R.id.view_selector).getBackground()).getColor());
    }

    /** The first TextView under the view showing this text, or null. */
    public static View findText(View view, String text) {
        // contentEquals compares with any CharSequence, so styled text still matches by its
        // characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Children are searched in order and depth first, so the match returned is the earliest in
        // that order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> carousel(Fragment page) {
        // The carousel is a child fragment in container_featured; its ViewPager adapter's
        // mFeaturedItems field gives the item order.
        Fragment featured = page.getChildFragmentManager().findFragmentById(R.id.container_featured);
        List<String> names = new ArrayList<>();
        for (FeaturedItem item : ((FeaturedPagerAdapter) ((ViewPager) featured.getView().findViewById(R.id.vp_featured)).getAdapter()).mFeaturedItems) {
            names.add(item.getItem().getName());
        }
        return names;
    }
}
