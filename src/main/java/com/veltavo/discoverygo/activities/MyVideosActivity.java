/*
 * One screen serves three lists of the user's videos: continue watching, watch later and favorite
 * shows. The list is chosen by a type string in the intent extras. onCreate sets the layout and,
 * on tablets, tints the toolbar with the theme accent colour. onPostCreate picks the title from
 * the type, creates the fragment for that type (continue watching by default) and sends a
 * page-view event. The fragment calls back through the listener methods to open a video, its
 * details or a show, and retry refreshes it. A touch that no view consumes closes the screen.
 */
package com.veltavo.discoverygo.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentTransaction;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.listeners.MyVideosActivityListener;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.fragments.myvideos.MyVideosFragment;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;

import java.util.HashMap;

public class MyVideosActivity extends BaseActivity implements MyVideosActivityListener
{
    private String TAG = CrashlyticsLogger.getTag(this.getClass());

    /**
     * Holds a MyVideosTypeEnum value as a string, parsed with fromValue both for the title and for
     * the fragment.
     */
    public static String BUNDLE_MY_VIDEOS_FRAGMENT_TYPE = "my_videos_fragment_type";


    /**
     * Kept from onPostCreate until onDestroy so that onRetry can call refresh on it.
     */
    private MyVideosFragment mMyVideosFragment;

    @Override
    public boolean isChromecastIconAvailable()
    {
        // Only phones show the cast icon.
        return getDeviceForm() == DeviceForm.Phone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // set layout
        setContentView(R.layout.activity_myvideos);

        // if tablet, set toolbar color
        if (getDeviceForm() == DeviceForm.Tablet)
            setThemeColors(getToolbar(), ColorHelper.getThemeAccentColor());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        createMenuForAffiliate(menu, false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        prepareMenuWithAffiliate();
        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        if (!validateBundles())
        {
            CrashlyticsLogger.logWarning("onPostCreate.validateBundles = false");
            return;
        }

        // set up the layout items after the data validation
        if (getToolbar() != null)
        {
            // set toolbar
            setSupportActionBar(getToolbar());

            if (getSupportActionBar() == null)
                throw new NullPointerException("Toolbar is missing");

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);

            Bundle extras = getIntent().getExtras();
            // Continue watching is the default title, and it is kept for any type the switch has
            // no case for, including continue watching itself.
            String title = getString(R.string.continue_watching);
            if (extras != null)
            {
                MyVideosTypeEnum type = MyVideosTypeEnum.fromValue(extras.getString(BUNDLE_MY_VIDEOS_FRAGMENT_TYPE));
                switch (type)
                {
                    case WATCHLIST:
                        title = getString(R.string.watch_later);
                        break;
                    case FAVORITES:
                        title = getString(R.string.favorite_shows);
                        break;
                }
            }

            getSupportActionBar().setTitle(title);
        }

        // set my videos fragment based on type; with no type it is Continue Watching, as the title
        MyVideosTypeEnum type = MyVideosTypeEnum.fromValue(getIntent().getStringExtra(BUNDLE_MY_VIDEOS_FRAGMENT_TYPE));
        // A null type falls back to continue watching, which matches the default title above.
        mMyVideosFragment = MyVideosFragment.newInstance(type != null ? type : MyVideosTypeEnum.CONTINUE_WATCHING);

        // Tablets slide the fragment in with enter, exit, pop-enter and pop-exit animations;
        // phones swap it without animation.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (getDeviceForm() == DeviceForm.Tablet)
            fragmentTransaction.setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right, R.anim.pull_in_right, R.anim.push_out_left);
        // replace drops any fragment already in the container, so only one list is ever shown.
        fragmentTransaction.replace(R.id.container_myvideos, mMyVideosFragment);
        fragmentTransaction.commit();

        // Analytics
        MediaAnalytics.sendShowViewEvent(this, getString(R.string.analytics_pageview_myvideos), getString(R.string.analytics_screentype_my_videos), null);
    }
    
    @Override
    public void onDestroy()
    {
        CrashlyticsLogger.logError("onDestroy");
        
        // After this, onRetry finds no fragment and runs only the base retry.
        mMyVideosFragment = null;
        
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Up acts like back and is reported as handled; other items go to the base class.
        if (id == android.R.id.home)
        {
            onBackPressed();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public final void openVideo(Video video)
    {
        // Event properties are keyed by string resources; the genre value is video.getGenres()
        // passed through joinNames with a "|" separator.
        HashMap<String, String> propertiesMap = new HashMap<>();
        propertiesMap.put(getString(R.string.ab_event_video_name_property),video.getName());
        propertiesMap.put(getString(R.string.ab_event_video_id_property),video.getId());
        propertiesMap.put(getString(R.string.ab_event_genre_property), MediaAnalytics.joinNames(video.getGenres(), "|"));
        propertiesMap.put(getString(R.string.ab_event_show_name_property),video.getShowName());
        // Precondition: video.getShow() must be non-null here, or building the event fails before
        // playback starts.
        propertiesMap.put(getString(R.string.ab_event_show_id_property),video.getShow().getId());
        // The event is logged before navigation, so it is recorded even if opening the player
        // fails.
        MediaAnalytics.logBrazeEvent(getString(R.string.ab_event_watched_watchlater_show),propertiesMap, this);
        // Direct playback uses the watchlist up-next type, while openVideoDetails uses continue
        // watching and sends no analytics event.
        gotoVideoPlayerPage(new VodVideoPlayerViewModel(video, false, VodVideoPlayerViewModel.UpNextType.MYVIDEOS_WATCHLIST));
    }

    @Override
    public final void openVideoDetails(Video video)
    {
        gotoVideoPlayerPage(new VodVideoPlayerViewModel(video, false, VodVideoPlayerViewModel.UpNextType.MYVIDEOS_CONTINUE_WATCHING));
    }

    @Override
    public final void openShow(Show show)
    {
        gotoShowPage(show);
    }

    @Override
    public void onBackPressed()
    {
        // Closes with the same slide animations that the tablet transaction uses for pop.
        finish(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onRetry()
    {
        super.onRetry();

        // Retry calls refresh on the fragment, and does nothing more when no fragment exists.
        if (mMyVideosFragment != null)
            mMyVideosFragment.refresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) // touches not handled by any view close the screen
    {
        onBackPressed();
        // Consuming every unhandled touch and finishing makes a tap outside the content close the
        // screen.
        return true;
    }

    @Override
    protected boolean validateBundles()
    {
        // The type extra is optional because onPostCreate falls back to continue watching, so
        // validation always passes.
        return true;
    }
}
