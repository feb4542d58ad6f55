/*
 * Shows one curated list, identified by an href passed in the launching intent, by hosting a
 * CuratedlistFragment and handling the clicks it reports through ContentActionListener. onCreate
 * reads the href, and onPostCreate validates it, sets up the toolbar and only then adds the
 * fragment; on tablets the toolbar also gets a custom view holding a media route button. The
 * fragment reports the loaded list through onCuratedlistLoaded, and that list's id is later
 * attached to video player view models. Retry requests reload the fragment's data, and back
 * navigation closes the activity with slide animations.
 */
package com.veltavo.discoverygo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.CuratedlistFragment;
import com.veltavo.discoverygo.listeners.ContentActionListener;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.models.api.CuratedlistItem;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class CuratedlistActivity extends BaseActivity implements ContentActionListener
{
    /**
     * Intent extra key under which callers put the curated list href that onCreate reads.
     */
    public static final String BUNDLE_CURATEDLIST_HREF = "curatedlist_href";

    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Null when the extras are missing or lack the key, which validateBundles then rejects.
     */
    private String mCuratedlistHref;

    /**
     * Kept so onRetry can ask the same fragment to reload; cleared in onDestroy, after which
     * onRetry shows an error view instead.
     */
    private CuratedlistFragment mCuratedlistFragment;
    /**
     * Null until onCuratedlistLoaded runs.
     */
    private Curatedlist mCuratedlist;

    @Override
    protected boolean validateBundles()
    {
        CrashlyticsLogger.logDebug2("validateBundles");

        // A blank href such as "   " counts as missing, because its trimmed length is 0.
        if (mCuratedlistHref == null || TextUtils.getTrimmedLength(mCuratedlistHref) == 0)
        {
            // Validation fails with the error view shown, and onPostCreate then stops before the
            // fragment is created.
            showAndTrackErrorView(ErrorCode.CURATEDLIST_ERROR, "Curatedlist Href bundle is null or empty");
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curatedlist);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // Only the intent extras are read, not savedInstanceState, so a recreated activity
            // takes the href from the same intent again.
            mCuratedlistHref = bundle.getString(BUNDLE_CURATEDLIST_HREF);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // Validation runs first so that an invalid href never reaches
        // CuratedlistFragment.newInstance.
        if (!validateBundles())
        {
            CrashlyticsLogger.logWarning("onPostCreate.validateBundles = false");
            return;
        }

        // Setup the toolbar
        setSupportActionBar(getToolbar());
        if (getSupportActionBar() == null)
        {
            // Every later step calls getSupportActionBar(), so a layout without a toolbar stops
            // here with an exception.
            throw new NullPointerException("Toolbar is missing");
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title text is hidden and the logo is shown in its place.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        // Only add additional items if we're on a tablet
        if (getDeviceForm() == DeviceForm.Tablet)
        {
            // Show custom toolbar items
            getSupportActionBar().setDisplayShowCustomEnabled(true);

            View actionBarView;
            try
            {
                actionBarView = LayoutInflater.from(this).inflate(R.layout.toolbar_curatedlist, null, false);
                // The custom view keeps its wrap-content size and is aligned to the right/end edge
                // of the action bar.
                getSupportActionBar().setCustomView(actionBarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.END));

                // Set up Chromecast button
                MediaRouteButton mediaRouterButton = (MediaRouteButton) actionBarView.findViewById(R.id.btn_media_router);
                addMediaRouterButton(mediaRouterButton);
            }
            catch (Exception e)
            {
                CrashlyticsLogger.logWarning("Failed to inflate proper toolbar layout: " + e.getMessage());
                // Returning here also skips adding the fragment, so after a failed inflate the
                // list is not shown.
                return;
            }
        }

        mCuratedlistFragment = CuratedlistFragment.newInstance(mCuratedlistHref);

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_curatedlist, mCuratedlistFragment)
                .commit();
    }

    @Override
    public void onDestroy()
    {
        CrashlyticsLogger.logError("onDestroy");
        mCuratedlistFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            // The up arrow behaves exactly like the back button, including its exit animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    //****************************************************************************************************************//
    // ContentActionListener
    //****************************************************************************************************************//

    @Override
    public final void onCuratedlistItemClicked(CuratedlistItem curatedlistItem)
    {
        // The wrapped content decides the route: videos open the player, and any other content
        // goes through gotoPageByType.
        IContentModel model = curatedlistItem.getItem();
        if (model instanceof Video)
        {
            // The view model is built with the CURATEDLIST up-next mode, and the next step adds
            // the id of the loaded list.
            VodVideoPlayerViewModel vm = new VodVideoPlayerViewModel(model, false, VodVideoPlayerViewModel.UpNextType.CURATEDLIST);
            // onCuratedlistLoaded must have been called before a video item is selected, since
            // mCuratedlist is read here.
            vm.setCuratedlistId(mCuratedlist.getId());
            gotoVideoPlayerPage(vm);
        }
        else
        {
            gotoPageByType(curatedlistItem.getItem());
        }
    }

    @Override
    public final void onVideoClicked(Video video)
    {
        // A null video is ignored, here and in onVideoLongClicked.
        if (video != null)
        {
            // A plain click adds the whole video to the watchlist, as a new MyVideosItem created
            // with a float value of 0.0f.
            MyVideosManager.getInstance().addItemToWatchlist(this, new MyVideosItem(video, 0.0f));
        }
    }

    @Override
    public final void onVideoLongClicked(Video video)
    {
        if (video != null)
        {
            // Unlike a plain click, a long click stores only the video id.
            MyVideosManager.getInstance().addIdToWatchlist(video.getId());
        }
    }

    @Override
    public final void onVideoOptionsClicked(Video video)
    {
        if (video != null)
        {
            // Opens the info screen built for this video.
            Intent intent = ActivityIntents.getHomeInfoIntent(this, video);
            startActivity(intent);
        }
        else
        {
            // A null video shows the curated-list error view with no message.
            showAndTrackErrorView(ErrorCode.CURATEDLIST_ERROR, null, null);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Back is replaced by a finish that plays the given enter and exit animations.
        super.finish(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void onRetry()
    {
        // The base retry runs first, then the existing fragment reloads its data; no new fragment
        // is created.
        super.onRetry();

        if (mCuratedlistFragment != null)
        {
            mCuratedlistFragment.loadData();
        }
        else
        {
            showAndTrackErrorView(ErrorCode.CURATEDLIST_ERROR, "Fragment missing");
        }
    }

    @Override
    public final void onCuratedlistLoaded(Curatedlist curatedlist)
    {
        // Stored for onCuratedlistItemClicked, which reads its id for video items.
        mCuratedlist = curatedlist;
    }
}
