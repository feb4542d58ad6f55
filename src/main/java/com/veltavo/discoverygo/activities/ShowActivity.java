/*
 * Hosts a show page. onCreate reads the show href, show id, season id and extras href from the
 * launching intent. onPostCreate checks that the href or the id is usable, sets up the toolbar and
 * hands all four values to a ShowFragment placed in the show container. The fragment reports user
 * actions back through the ShowCallbacks methods, which open the player, info, detail or other
 * show screens, change the watchlist, or launch a Twitter follow intent. onCreate must run before
 * onPostCreate because validation reads the fields that onCreate fills, and onRetry reloads
 * through the fragment stored in mShowFragment.
 */
package com.veltavo.discoverygo.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.activities.videoplayer.preview.PreviewVideoPlayerPhoneActivity;
import com.veltavo.discoverygo.activities.videoplayer.preview.PreviewVideoPlayerTabletActivity;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.controls.intents.ActivityIntents;
import com.veltavo.discoverygo.controls.intents.ManualIntentFactory;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.show.ShowFragment;
import com.veltavo.discoverygo.listeners.ShowCallbacks;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.discoverygo.util.DeviceUtils;

import java.util.HashMap;

public class ShowActivity extends BaseActivity implements ShowCallbacks {

    private final String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Keys under which onCreate reads the launching intent's extras; callers must put values under
     * these exact strings.
     */
    public static final String BUNDLE_SHOW_HREF = "show_href";
    public static final String BUNDLE_SHOW_ID = "show_id";
    public static final String BUNDLE_SEASON_ID = "season_id";
    public static final String BUNDLE_EXTRAS_HREF = "clips";
    public static final String BUNDLE_EXTRAS_CATEGORIES_HREF = "clips_categories";
    /**
     * Follow URL prefix; onShowTweet appends the bare screen name to it.
     */
    public static final String URL_INTENT_FOLLOW = "https://twitter.com/intent/follow?screen_name=";

    private String mShowHref;
    private String mShowId;
    private String mSeasonId;
    private String mShowExtraHref;

    /**
     * Set only when onPostCreate gets past validation and toolbar setup, so any earlier return
     * leaves it null and onRetry then shows the error view.
     */
    private ShowFragment mShowFragment;

    @Override
    protected boolean validateBundles() {
        CrashlyticsLogger.logDebug2("validateBundles");

        // Fails only when both href and id are null or whitespace-only, so one usable value is
        // enough; for example href " " with id "42" passes, because the fragment receives both.
        if ((mShowHref == null || TextUtils.getTrimmedLength(mShowHref) == 0)
                && (mShowId == null || TextUtils.getTrimmedLength(mShowId) == 0)) {
            showAndTrackErrorView(ErrorCode.SHOWS_ERROR, "Show Href and Show id bundles are both null or empty");
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show);

        // Without extras all four fields stay null and validateBundles later shows the shows error
        // view.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mShowHref = bundle.getString(BUNDLE_SHOW_HREF);
            mShowId = bundle.getString(BUNDLE_SHOW_ID);
            mSeasonId = bundle.getString(BUNDLE_SEASON_ID);
            mShowExtraHref = bundle.getString(BUNDLE_EXTRAS_HREF);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only phones get the affiliate menu; on tablets the affiliate logo sits in the custom
        // toolbar built in onPostCreate.
        if (getDeviceForm() == DeviceForm.Phone) {
            createMenuForAffiliate(menu, false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (getDeviceForm() == DeviceForm.Phone) {
            prepareMenuWithAffiliate();
        }

        return true;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Validation runs here, after onCreate has filled the fields; returning early skips
        // toolbar and fragment setup, so a later onRetry reports the missing fragment.
        if (!validateBundles()) {
            CrashlyticsLogger.logWarning("onPostCreate.validateBundles = false");
            return;
        }

        setSupportActionBar(getToolbar());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(true);
        } else {
            // A missing toolbar stops the activity here instead of letting later calls run on a
            // null action bar.
            throw new NullPointerException("Toolbar is missing");
        }

        if (getDeviceForm() == DeviceForm.Tablet) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);

            try {
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                // The root view is passed only so the inflated layout gets parent layout params;
                // attachToRoot is false, and setCustomView does the attaching.
                ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content).getRootView();
                View customView = layoutInflater.inflate(R.layout.toolbar_show, viewGroup, false);

                getSupportActionBar().setCustomView(customView, new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));

                MediaRouteButton btnMediaRouter = (MediaRouteButton) customView.findViewById(R.id.btn_media_router);
                addMediaRouterButton(btnMediaRouter);

                // The affiliate fields belong to the base activity; the logo is loaded and made
                // clickable only when an affiliate is signed in and its white logo URL is not
                // empty.
                mSignedInAffiliate = SignedInAffiliateManager.getRequests().getSignedInAffiliate(this);
                if (mSignedInAffiliate != null) {
                    mAffiliateImageUrl = mSignedInAffiliate.getLogoWhiteUrl();

                    ImageView imgAffiliate = (ImageView) customView.findViewById(R.id.img_affiliate);
                    if (!TextUtils.isEmpty(mAffiliateImageUrl)) {
                        ImageLoader.loadIntoView(ShowActivity.this, mAffiliateImageUrl, imgAffiliate);
                        imageAffiliateClickHandler(imgAffiliate);
                    }
                }
            } catch (Exception ex) {
                // Any failure while building the tablet toolbar ends onPostCreate before the
                // fragment is added, leaving mShowFragment null.
                CrashlyticsLogger.logWarning("Failed to inflate proper toolbar layout: " + ex.getMessage());
                return;
            }
        } else {
            setLogo();
        }

        // replace rather than add, so the container ends up holding only this ShowFragment.
        mShowFragment = ShowFragment.newInstance(mShowHref, mShowId, mSeasonId, mShowExtraHref);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_show, mShowFragment).commit();
    }

    @Override
    public void onDestroy() {
        CrashlyticsLogger.logError("onDestroy");
        mShowFragment = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow takes the same path as the back key, including the go-home
            // branch when this activity is the task root.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onShowPlay(Show show, Video video) {
        Intent intent = null;
        // Picks the preview player by device form; only the tablet player also receives the show,
        // while both receive the video and the view model below.
        switch (DeviceUtils.getDeviceForm(this)) {
            case Phone:
                intent = new Intent(ShowActivity.this, PreviewVideoPlayerPhoneActivity.class);
                break;
            case Tablet:
                intent = new Intent(ShowActivity.this, PreviewVideoPlayerTabletActivity.class);
                intent.putExtra("preview_show", show);
                break;
        }
        //noinspection ConstantConditions
        intent.putExtra("preview_video", video);
        // the view model the preview fragment builds, which the player activity reads on back and at the end
        intent.putExtra("video_player_view_model", new VodVideoPlayerViewModel(video, false, VodVideoPlayerViewModel.UpNextType.SHOW_PREVIEW));
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onShowTweet(Show show) {
        // Sends an analytics event carrying the time zone offset in hours and a target made of
        // username and hashtag joined by one space, for example "showname #tag".
        HashMap<String, Object> contextData = new HashMap<>();
        contextData.put(getString(R.string.analytics_dlv_utc_time_offset), DateTimeUtils.getTimeZoneOffsetHours());
        contextData.put(getString(R.string.analytics_dlv_target_url), String.format("%s %s",
                show.getTwitter().getUsername(),
                show.getTwitter().getHashtag()));
        MediaAnalytics.pushDataLayerEvent(ShowActivity.this,
                getString(R.string.analytics_t_facebook_like),
                contextData);

        String twitterScreenName = show.getTwitter().getUsername();
        // When the username is a full profile URL, only the text after its last slash is kept, so
        // a value ending in "/showname" becomes "showname"; a plain handle is used unchanged.
        if (twitterScreenName != null && twitterScreenName.startsWith("http")) {
            int slashIndex = twitterScreenName.lastIndexOf('/');
            if (slashIndex > 0) {
                twitterScreenName = twitterScreenName.substring(slashIndex + 1);
            }
        }

        Intent twitterIntent = ManualIntentFactory.createUrlIntent(URL_INTENT_FOLLOW + twitterScreenName);
        startActivity(twitterIntent);
    }

    @Override
    public final void onShowInfo(Show show) {
        // Builds a new dialog with no title on each call; it shows only the show description and
        // closes on an outside tap or on the close icon.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_show_information);
        dialog.setCanceledOnTouchOutside(true);

        ImageView closeButton = (ImageView) dialog.findViewById(R.id.dialog_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView txtSeasonEpisode = (TextView) dialog.findViewById(R.id.txt_episode_desc);
        txtSeasonEpisode.setText(show.getDescription());

        dialog.show();
    }

    @Override
    public final void onVideoInfo(Video video) {
        // A null video shows the shows error view instead of opening the info screen.
        if (video != null) {
            startActivity(ActivityIntents.getHomeInfoIntent(this, video));
        } else {
            showAndTrackErrorView(ErrorCode.SHOWS_ERROR, null, null);
        }
    }

    @Override
    public final void onVideoSelected(Video video) {
        // Opens the player in the more-episodes up-next mode tied to the video's show id; unlike
        // the other video callbacks there is no null check, so video and its show must be
        // non-null.
        gotoVideoPlayerPage(new VodVideoPlayerViewModel(video, false, VodVideoPlayerViewModel.UpNextType.MOREEPISODES, video.getShow().getId()));
    }

    @Override
    public final void onVideoShare(Video video) {
        if (video != null) {
            // Adds a non-null video to the watchlist as a full item with a progress value of 0.0;
            // a null video is ignored.
            MyVideosManager.getInstance().addItemToWatchlist(this, new MyVideosItem(video, 0.0F));
        }
    }

    @Override
    public final void onVideoPlay(Video video) {
        if (video != null) {
            // Adds only the video id to the watchlist, whereas onVideoShare stores a whole item.
            MyVideosManager.getInstance().addIdToWatchlist(video.getId());
        }
    }

    @Override
    public final void onShowDetails(Show show) {
        // The show travels as a parcelable under "show", and the two animation resources go to the
        // base startActivity overload.
        Bundle bundle = new Bundle();
        bundle.putParcelable("show", show);

        Intent intent = new Intent(this, MoreShowsActivity.class);
        intent.putExtras(bundle);
        startActivity(intent, R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public final void onMoreShowSelected(Show show) {
        gotoShowPage(show);
    }

    @Override
    public void onBackPressed() {
        // When other activities sit below this one in the task, it finishes with the slide
        // animations; as the task root it calls gotoHomePage instead.
        if (!isTaskRoot()) {
            super.finish(R.anim.pull_in_right, R.anim.push_out_left);
        } else {
            gotoHomePage();
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // Reloads through the existing fragment; if onPostCreate returned early the reference is
        // null and the error view is shown instead.
        if (mShowFragment != null) {
            mShowFragment.loadData();
        } else {
            showAndTrackErrorView(ErrorCode.SHOWS_ERROR, "Fragment missing");
        }
    }
}
