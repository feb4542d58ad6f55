/*
 * Marks the user as returning, starts the app through to HomePhoneActivity and rebuilds that
 * activity from the intent the start chain produced. Tab titles are read from the
 * SlidingTabLayout's first child, the strip that holds one TextView per tab. They are upper-cased
 * before the comparison, so the check does not depend on the titles' letter case. The pager is
 * then checked after a tab click.
 */
package com.veltavo.discoverygo.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.AppRunner;
import com.veltavo.discoverygo.activities.home.HomePhoneActivity;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.controls.slidingtablayout.SlidingTabLayout;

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
 * A returning user goes from Splash to the phone Home, whose six tabs switch the pager only
 * through the tab row.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePhoneActivityTest {

    @Before
    public void setUp() {
        // This must run before startApp, so that the launch path treats the user as returning and
        // ends at HomePhoneActivity.
        AppPreferences.setNotFirstTimeUser(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeHasSixTabsThatSwitchThePager() {
        Intent homeIntent = AppRunner.startApp(HomePhoneActivity.class);

        HomePhoneActivity home = Robolectric.buildActivity(HomePhoneActivity.class, homeIntent).setup().get();
        SlidingTabLayout tabs = home.findViewById(R.id.slidingtabs_collections);
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString().toUpperCase());
        }
        assertEquals(Arrays.asList("HOME", "SHOWS", "CONTINUE WATCHING", "FAVORITE SHOWS", "WATCH LATER", "BROWSE"), titles);

        // Clicking the sixth tab view (index 5, BROWSE) must move the ViewPager to page 5. The
        // pager is never set directly, so only the tab's click handling can move it.
        strip.getChildAt(5).performClick();
        assertEquals(5, ((ViewPager) home.findViewById(R.id.vp_collections)).getCurrentItem());
    }
}
