/*
 * Hosts a vertical list of live streams on a screen that closes on back, on the Up arrow, or on
 * any touch that no view consumes. onCreate sets the layout and, on tablets, a transparent toolbar
 * colour. onPostCreate then sets up the action bar, places the list fragment and sends a page-view
 * event. The fragment reference is kept so that retry can reload its data, and it is cleared on
 * destroy. A chosen stream goes to the video player as a live player view model.
 */
package com.veltavo.discoverygo.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.listeners.LiveStreamListener;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.fragments.livestreams.VerticalLiveStreamsFragment;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.views.videoplayer.LiveVideoPlayerViewModel;

public class LiveStreamsActivity extends BaseActivity implements LiveStreamListener
{
    private final String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Set in onPostCreate and cleared in onDestroy; outside that window it is null, which onRetry
     * checks for.
     */
    private VerticalLiveStreamsFragment mLiveStreamsFragment;

    @Override
    public boolean isChromecastIconAvailable()
    {
        // Only phones show the cast icon; tablets and any other form return false.
        return getDeviceForm() == DeviceForm.Phone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // set layout
        setContentView(R.layout.activity_livestreams);

        // if tablet, set toolbar color
        if (getDeviceForm() == DeviceForm.Tablet)
            setThemeColors(getToolbar(), ContextCompat.getColor(this, android.R.color.transparent));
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

        //set up the layout items after the data validation
        if (getToolbar() != null)
        {
            // set toolbar
            setSupportActionBar(getToolbar());

            // Guards the chained getSupportActionBar() calls below, so a missing bar fails with an
            // explicit message instead of a bare dereference.
            if (getSupportActionBar() == null)
                throw new NullPointerException("Toolbar is missing");

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // toUpperCase() with no argument uses the default locale to upper-case the localized
            // title.
            getSupportActionBar().setTitle(getResources().getString(R.string.vertical_livestreams_watch_live_tv).toUpperCase());
        }

        // set live streams fragment
        mLiveStreamsFragment = VerticalLiveStreamsFragment.newInstance();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit; only tablets animate the
        // swap.
        if (getDeviceForm() == DeviceForm.Tablet)
            fragmentTransaction.setCustomAnimations(R.anim.pull_in_left, R.anim.push_out_right, R.anim.pull_in_right, R.anim.push_out_left);
        // replace removes whatever fragment already sits in the container, so running onPostCreate
        // again does not stack a second list.
        fragmentTransaction.replace(R.id.container_livestreams, mLiveStreamsFragment);
        fragmentTransaction.commit();

        MediaAnalytics.sendShowViewEvent(this, getString(R.string.analytics_pageview_live), getString(R.string.analytics_screentype_live), null);
    }
    
    @Override
    public void onDestroy()
    {
        CrashlyticsLogger.logError("onDestroy");
        
        // Clearing the reference turns a later onRetry into only the base retry.
        mLiveStreamsFragment = null;
        
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The Up arrow takes the same animated exit as back and returns true as handled; every
        // other item goes to the base class.
        if (item.getItemId() == android.R.id.home)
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
    public void onBackPressed()
    {
        // Exits through the base finish overload with the slide animations, not default back
        // handling.
        finish(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onRetry()
    {
        super.onRetry();

        // A retry before onPostCreate or after onDestroy finds no fragment and runs only the base
        // retry.
        if (mLiveStreamsFragment != null)
            mLiveStreamsFragment.loadData();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) // touches not handled by any view close the screen
    {
        onBackPressed();
        // Returning true consumes the event, and since onBackPressed finishes, the first unhandled
        // touch, even a down event, closes the screen.
        return true;
    }
    
    @Override
    protected boolean validateBundles()
    {
        // The screen needs no extras, so validation always passes.
        return true;
    }

    @Override
    public final void onLiveStream(LiveStream liveStream)
    {
        gotoVideoPlayerPage(new LiveVideoPlayerViewModel(liveStream, false));
    }
}
