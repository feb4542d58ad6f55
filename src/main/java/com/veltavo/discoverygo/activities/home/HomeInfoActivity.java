/*
 * Shows the details screen for one video. onCreate reads the video JSON and the caller's name from
 * the intent extras, and onPostCreate passes both to a RecentInfoFragment placed in the info
 * container. The fragment's video actions return through the VideoListener callbacks here. These
 * open the player, a collection item's page or the show page, or change the watchlist through
 * MyVideosManager. onCreate must run before onPostCreate because the fragment is built from the
 * mRecent and isFromShowPage values that onCreate fills.
 */
package com.veltavo.discoverygo.activities.home;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.fragments.home.RecentInfoFragment;
import com.veltavo.discoverygo.listeners.video.VideoListener;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.models.api.CollectionItem;
import com.veltavo.discoverygo.models.api.Season;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;

public class HomeInfoActivity extends BaseActivity implements VideoListener {

    //region Static Fields
    public static final String BUNDLE_VIDEO = "info_video";
    /**
     * Holds the caller's class name; any value containing "ShowActivity" sets isFromShowPage for
     * the fragment.
     */
    public static final String BUNDLE_PREVIOUS_ACTIVITY = "previous_activity";
    //endregion

    //region Fields
    private String TAG = CrashlyticsLogger.getTag(getClass());
    private RecentInfoFragment mHomeInfoFragment;
    private Video mRecent;
    /**
     * Stays false when the intent carries no extras.
     */
    private boolean isFromShowPage = false;
    //endregion

    //region Lifecycle
    /**
     * Just prepares and populates the fields parsed from the Intents' Bundles
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_info);

        // Grab the video and the calling activity.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Sets the class loader the bundle uses when unparcelling values, so model classes
            // resolve through the loader that holds IVideoContentModel.
            b.setClassLoader(IVideoContentModel.class.getClassLoader());
            /**
             * This is a recent that started it all.
             */
            mRecent = new Video().fromJson(b.getString(BUNDLE_VIDEO));
            isFromShowPage = b.getString(BUNDLE_PREVIOUS_ACTIVITY).contains("ShowActivity");
        }
    }

    /**
     * Sets up the main fragment with the supplied video
     *
     * @param savedInstanceState
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // validateBundles here always returns true, so this early return only matters if a
        // subclass overrides it.
        if (!validateBundles()) {
            CrashlyticsLogger.logWarning("onPostCreate.validateBundles = false");
            return;
        }

        // Don't use the default toolbar for this activity.
        getToolbar()
                .setVisibility(View.GONE);

        // If the intent had no extras, mRecent is still null when it is handed to the fragment.
        mHomeInfoFragment = RecentInfoFragment.newInstance(mRecent, isFromShowPage);

        // Show the fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_info, mHomeInfoFragment)
                .commit();
    }

    @Override
    public void onDestroy() {
        CrashlyticsLogger.logDebug2("onDestroy");
        // Drops the fragment reference before the superclass tears the activity down.
        mHomeInfoFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    //endregion

    //region BaseActivity Implementation
    @Override
    public boolean isToolBarTransparent() {
        // Reports a transparent toolbar to BaseActivity; onPostCreate also hides the default
        // toolbar entirely.
        return true;
    }

    @Override
    public boolean validateBundles() {
        // We probably won't need the bundles here
        return true;
    }
    //endregion


    //region VideoListener Implementation
    @Override
    public final void onVideo(Video video) {
        // Opens the player for the chosen video in the MOREEPISODES up-next mode.
        VodVideoPlayerViewModel vodViewModel = new VodVideoPlayerViewModel(video, false, VodVideoPlayerViewModel.UpNextType.MOREEPISODES);
        gotoVideoPlayerPage(vodViewModel);
    }

    @Override
    public final void onCollectionItem(CollectionItem collectionItem) {
        gotoPageByType(collectionItem.getItem());
    }

    @Override
    public final void onVideoDownloaded(Video video) { }

    @Override
    public final void onVideoPlayed(Video video) {
        Video recent = video;
        // Precondition: the video's show and season are Show and Season instances, or these casts
        // throw ClassCastException.
        Show show = (Show) recent.getShow();
        // The show intent gets the show page href, the show id, the season id and the clips href,
        // with both hrefs resolved through getShowPageHref from the show's links.
        startActivity(
                ActivityIntents.getShowIntent(
                        this,
                        show.getShowPageHref(show.getLinksHref(RelEnum.SHOW_PAGE)),
                        show.getId(),
                        ((Season) recent.getSeason()).getId(),
                        show.getShowPageHref(show.getLinksHref(RelEnum.CLIPS))));
    }

    @Override
    public final void onVideoAdded(Video video) {
        // Null videos are ignored; otherwise the video is wrapped in a MyVideosItem and passed to
        // the shared MyVideosManager instance.
        if (video != null) {
            MyVideosItem myVideosItem = new MyVideosItem(video, 0f);
            MyVideosManager.getInstance().addItemToWatchlist(this, myVideosItem);
        }
    }

    @Override
    public final void onVideoRemoved(Video video) {
        if (video != null) {
            // Only the video's id is passed on, and null videos are ignored.
            MyVideosManager.getInstance().addIdToWatchlist(video.getId());
        }
    }

    //endregion

}
