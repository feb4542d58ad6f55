/*
 * Runs full-screen landscape video playback as an abstract base that subclasses finish with a
 * layout and a title. onCreate reads a player view model and a JSON video from the intent extras.
 * onPostCreate validates them, builds the toolbar controls and registers a volume-change receiver.
 * Later, callbacks from the player fragment drive analytics, switch the toolbar between ad and
 * video modes through the shared mIsAdPlaying flag, and pass playhead updates into
 * updateContinueWatching and saveVideoProgress to store progress. Several callbacks use
 * mVideoPlayerFragment without a null check, so it must be set before playback events arrive.
 */
package com.veltavo.discoverygo.activities.videoplayer;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.BeaconUtility;
import com.veltavo.api.service.ServiceConfig;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.chromecast.DiscoveryCastManager;
import com.veltavo.discoverygo.controls.views.PlayerControls;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.upnext.BaseVideoPlayerFragment;
import com.veltavo.discoverygo.interfaces.activities.videoplayer.VideoPlayerActivityListener;
import com.veltavo.discoverygo.continuewatching.MediaContentRepository;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.auth.history.WatchedVideosStore;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.discoverygo.util.MoatAdTracker;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.MediaContent;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IMarker;
import com.veltavo.models.interfaces.api.streams.IAdBreak;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;

public abstract class BaseVideoPlayerActivity extends BaseActivity implements AudioManager.OnAudioFocusChangeListener, PlayerControls.PlayerControlsListener, VideoPlayerActivityListener
{
    /**
     * Intent extra keys: onCreate reads the view model as a Parcelable under the first key and the
     * video as a JSON string under BUNDLE_VIDEO.
     */
    public static final String BUNDLE_VIDEO_PLAYER_VIEW_MODEL = "video_player_view_model";
    public static final String BUNDLE_VIDEO = "video_object";
    public static final String BUNDLE_VIDEO_STREAM_MODEL = "video_stream";
    public static final String BUNDLE_VIDEO_CONTENT_MODEL = "video_content";

    /**
     * The value is 90, counted in seconds, because converting SECONDS to seconds returns its
     * argument unchanged.
     */
    protected static final long UP_NEXT_INVOCATION_DEADLINE = TimeUnit.SECONDS.toSeconds(90); // 90 seconds in seconds

    protected static int CONTINUE_WATCHING_DELTA_TIME = 5000; // 5 seconds in millis
    protected static int ANALYTICS_EPISODE_COMPLETE_TIME = 60; // 60 seconds

    /**
     * Platform broadcast action sent when a stream volume changes; the IntentFilter built in
     * onPostCreate matches it.
     */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_VALUE = "android.media.EXTRA_VOLUME_STREAM_VALUE";
    /**
     * In updateContinueWatching a completion at or above this is raised to 1.0 and counted as
     * finished; for example, 5,700,000 ms of a 6,000,000 ms video gives 0.95, which becomes 1.0.
     */
    private static final float CONTINUE_WATCHING_AUTO_REMOVE_PERCENT = 0.95f; // 95% (1.0 = 100%)
    /**
     * Compared with the playhead converted to seconds, so a non-clip video re-enters the
     * not-yet-watched state once its playhead reaches 90 seconds.
     */
    private static final long CONTINUE_WATCHING_AUTO_ADD_TIME = TimeUnit.SECONDS.toSeconds(90); // 90 seconds in seconds
    /**
     * 30,000 ms: anonymous progress is saved only once the playhead is more than this past
     * mLastSavedAnonymousProgress.
     */
    private static final long CONTINUE_WATCHING_SAVE_ANON_PROGRESS_INTERVAL = TimeUnit.SECONDS.toMillis(30); // 30 seconds in millis
    private final String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Resolved from the container in the constructor; login state decides which progress-saving
     * branch runs.
     */
    TokenProvider mAuth;
    /**
     * Its tracking-enabled setting combines with login state to choose between anonymous and
     * signed-in progress saving.
     */
    protected ServiceConfig _features;
    /**
     * Set in onCreate from the intent extras; if it stays null, validateBundles shows an error and
     * onPostCreate stops setup.
     */
    protected IVideoPlayerViewModel mVideoPlayerViewModel;

    protected VideoStream mVideoStream;
    protected PlayerControls mVideoPlayerToolbar;
    protected BaseVideoPlayerFragment mVideoPlayerFragment;
    protected long mContinueWatchingLastUpdateTime;
    /**
     * Playhead in milliseconds at the last progress save, the baseline for the anonymous save
     * interval; onVideoPlayerCompleted resets it to 0.
     */
    protected long mLastSavedAnonymousProgress;
    protected boolean mIsUpNextInvoked = false;
    /**
     * Set only through setAdPlaying by the local and cast ad callbacks; read by updateToolbarState
     * for the toolbar mode and by updateContinueWatching, which skips all progress work while it
     * is true.
     */
    protected AtomicBoolean mIsAdPlaying = new AtomicBoolean(false);
    /**
     * Set to true by onLocalAdInterrupted; onLocalAdEnded does not clear it.
     */
    private AtomicBoolean mIsAdInterrupted = new AtomicBoolean(false);
    /**
     * Created lazily by getAudioManager; use that getter instead of this field.
     */
    private AudioManager mAudioManager;
    /**
     * The receiver and its filter are created once in onPostCreate, then registered in onResume
     * and unregistered in onPause.
     */
    private BroadcastReceiver mBroadcastReceiver;
    private IntentFilter mIntentFilter;

    /**
     * Dependencies are resolved at construction, so they are ready before any lifecycle method
     * runs.
     */
    public BaseVideoPlayerActivity() {
        mAuth = DiscoveryContainer.resolve(TokenProvider.class);
        _features = DiscoveryContainer.resolve(ServiceConfig.class);
    }

    protected abstract int getLayoutId();

    /**
     * Returns false after showing the error view when the view model is missing or its validate()
     * throws; the exception's message becomes the error text. onPostCreate stops all setup on
     * false.
     */
    @Override
    public boolean validateBundles() {
        CrashlyticsLogger.logInfo2("validateBundles");
        if (mVideoPlayerViewModel == null) {
            showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR, "Video player view model bundle is null");
            return false;
        }

        try {
            mVideoPlayerViewModel.validate();
        }
        catch (Exception e) {
            showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR, e.getMessage());
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before onPostCreate, where findViewById looks up the toolbar container in this
        // layout.
        setContentView(getLayoutId());

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mVideoPlayerViewModel = (IVideoPlayerViewModel)bundle.getParcelable(BUNDLE_VIDEO_PLAYER_VIEW_MODEL);

            bundle.setClassLoader(IVideoContentModel.class.getClassLoader());
            String videoJson = bundle.getString(BUNDLE_VIDEO);
            // The video arrives as a JSON string and is parsed into a fresh Video here.
            Video video = new Video().fromJson(videoJson);

            // A parsed video is attached by casting the view model to VodVideoPlayerViewModel, so
            // the model passed under BUNDLE_VIDEO_PLAYER_VIEW_MODEL must be of that type whenever
            // a video is supplied.
            if (video != null) {
                ((VodVideoPlayerViewModel)mVideoPlayerViewModel).setContentModel(video);
            }
        }

        // The system bars come back when the FULLSCREEN flag is cleared, for example after the
        // user swipes from an edge; immersive mode is then applied again.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    enterImmersiveMode();
                }
            }
        });

        // A missing view model is reported by validateBundles() in onPostCreate()
        if ((mVideoPlayerViewModel != null) && mVideoPlayerViewModel.isLiveVideo()) {
            // A page view is sent only for live videos; on-demand analytics wait for
            // onVideoPlayerInitialPlaybackStarted.
            MediaAnalytics.sendShowViewEvent(this, getString(R.string.analytics_pageview_live), getString(R.string.analytics_screentype_live), null);
        }

        // A measurement session starts on every creation of this activity.
        MediaAnalytics.startNielsenSession(this);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // validateBundles has already shown the error view, so nothing else is set up: no toolbar,
        // no receiver and no onRetry.
        if (!validateBundles()) {
            CrashlyticsLogger.logWarning("onPostCreate.validateBundles = false");
            return;
        }

        // The toolbar is built only when the layout has this container; every later toolbar use
        // checks mVideoPlayerToolbar for null.
        RelativeLayout toolbarContainer = (RelativeLayout)findViewById(R.id.container_toolbar);
        if (toolbarContainer != null) {
            mVideoPlayerToolbar = new PlayerControls(toolbarContainer, this);
            addMediaRouterButton(mVideoPlayerToolbar.mMediaRouteButton);
            // Puts the new toolbar in ad or video mode according to the current value of
            // mIsAdPlaying.
            updateToolbarState();
        }

        // The guard builds the filter and the receiver only once for this activity instance.
        if (mBroadcastReceiver == null) {
            mIntentFilter = new IntentFilter();
            mIntentFilter.addAction(VOLUME_CHANGED_ACTION);
            mBroadcastReceiver = new VolumeChangeReceiver(this);
        }

        registerReceiver(mBroadcastReceiver, mIntentFilter);

        // onRetry detaches any fragment already tagged VideoPlayerFragment.
        onRetry();
    }

    @Override
    public void onStart() {
        CrashlyticsLogger.logInfo2("onStart");

        super.onStart();

        // Requests lasting focus on the music stream at each start; focus is released in onDestroy
        // or in onAudioFocusChange on permanent loss.
        getAudioManager().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onResume() {
        // The receiver is null until onPostCreate creates it, and null again after onDestroy, so
        // registration is skipped in those states.
        if (mBroadcastReceiver != null) {
            registerReceiver(mBroadcastReceiver, mIntentFilter);
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregistered on each pause.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {
        CrashlyticsLogger.logInfo2("onDestroy");

        // Clean references to any loaded content.
        mVideoPlayerFragment = null;
        // Clearing this makes the receiver checks in onResume and onPause skip their calls.
        mBroadcastReceiver = null;

        // Clears the toolbar's view references, then the toolbar itself, so later calls see null
        // and skip toolbar work.
        if (mVideoPlayerToolbar != null) {
            mVideoPlayerToolbar.mRootView = null;
            mVideoPlayerToolbar.mNetworkLogo = null;
            mVideoPlayerToolbar.mShareButton = null;
            mVideoPlayerToolbar.mInfoButton = null;
            mVideoPlayerToolbar.mShowNameTextView = null;
            mVideoPlayerToolbar.mAdCountdownTextView = null;
            mVideoPlayerToolbar.mAdTitleContainerLayout = null;
            mVideoPlayerToolbar.mMediaRouteButton = null;
            mVideoPlayerToolbar.mAffiliateImageView = null;
            mVideoPlayerToolbar = null;
        }

        // Releases the audio focus requested in onStart.
        getAudioManager().abandonAudioFocus(this);

        // Resets the ad tracking session and its sent flags, so the next player starts without
        // state from this one.
        MoatAdTracker.resetAdSession();
        MoatAdTracker.resetSentFlags();

        BeaconUtility.clearTrackers();

        // setSystemUiVisibility exists from API 11, the same minimum enterImmersiveMode checks;
        // here the system bars are made visible again on exit.
        if (Build.VERSION.SDK_INT >= 11) {
            CrashlyticsLogger.logInfo2("exitImmersiveMode");

            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }

        super.onDestroy();
    }

    @Override
    public void initOrientationSettings() {
        // Landscape in either direction, chosen by the device sensor.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    @Override
    public void onBackPressed() {
        // Playback is paused only when it is active, and always before the activity finishes.
        if ((mVideoPlayerFragment != null) && (mVideoPlayerFragment.isPlaybackActive())) {
            stopVideoPlayerFragment();
        }

        // Finishes with this pair of slide animations passed to the base class.
        super.finish(R.anim.pull_in_right, R.anim.push_out_left);

        DiscoveryApplication.getInstance();
        // After finishing, when casting is enabled and the view model reports a road block as
        // initiated, the road block web view is opened.
        if (DiscoveryApplication.isChromecastEnabled() && (mVideoPlayerViewModel != null) && mVideoPlayerViewModel.isRoadBlockInitiated()) {
            gotoRoadBlockWebViewActivity(false);
        }
    }

    @Override
    public void onRetry() {
        super.onRetry();

        // Detaching keeps the fragment in the fragment manager but removes its view.
        Fragment currentFragment = getFragmentManager().findFragmentByTag("VideoPlayerFragment");
        if (currentFragment != null) {
            getFragmentManager().beginTransaction().detach(currentFragment).commit();
        }
    }

    @Override
    public final void onVideoPlayerError(String error) {
        // Final, so subclasses cannot change the error path; a message "timeout" is shown as
        // "Video Error [timeout]".
        CrashlyticsLogger.logWarning(String.format("onVideoPlayerError(%s)", error));

        error = String.format("Video Error [%s]", error);
        showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR, error);
    }

    /**
     * Sends watched-video analytics only for content that is not live; the cast to Video below
     * requires non-live content to be a Video.
     */
    @Override
    public void onVideoPlayerInitialPlaybackStarted(long currentVideoTime, long videoDuration) {
        // Analytics
        if (!mVideoPlayerFragment.getLastVideoClicked().isLiveVideo()) {
            // Two analytics services get the same eight properties in two separate maps; for
            // example, season number 3 becomes "3" while 0 or a negative value becomes an empty
            // string.
            HashMap<String, String> properties = new HashMap<>();
            Video lastVideoClicked = (Video) mVideoPlayerFragment.getLastVideoClicked();
            properties.put(getString(R.string.ab_event_video_name_property), lastVideoClicked.getName());
            properties.put(getString(R.string.ab_event_video_id_property), lastVideoClicked.getId());
            properties.put(getString(R.string.ab_event_episode_number_property), String.valueOf(lastVideoClicked.getEpisodeNumber()));
            properties.put(getString(R.string.ab_event_genre_property), MediaAnalytics.joinLowerCaseNames(lastVideoClicked.getGenres(), "|"));
            properties.put(getString(R.string.ab_event_show_name_property), lastVideoClicked.getShowName());
            properties.put(getString(R.string.ab_event_show_id_property), lastVideoClicked.getShow().getId());
            properties.put(getString(R.string.ab_event_season_number_property), lastVideoClicked.getSeasonNumber() > 0 ? String.valueOf(lastVideoClicked.getSeasonNumber()) : "");
            properties.put(getString(R.string.ab_event_type_property), lastVideoClicked.getTypeEnum().toString());
            MediaAnalytics.logBrazeEvent(getString(R.string.ab_event_watched_video), properties, this);
            // The total viewed counter always goes up, then exactly one of the signed-in or free
            // counters, depending on isAuthenticated().
            MediaAnalytics.incrementBrazeAttribute(this, getString(R.string.ab_custom_attributes_video_viewed_number));
            if (lastVideoClicked.isAuthenticated()) {
                MediaAnalytics.incrementBrazeAttribute(this, getString(R.string.ab_custom_attributes_videos_viewed_authentication_number));
            } else {
                MediaAnalytics.incrementBrazeAttribute(this, getString(R.string.ab_custom_attributes_video_viewed_free_number));
            }

            HashMap<String, String> kochavaProperties = new HashMap<>();
            kochavaProperties.put(getString(R.string.ab_event_video_name_property), lastVideoClicked.getName());
            kochavaProperties.put(getString(R.string.ab_event_video_id_property), lastVideoClicked.getId());
            kochavaProperties.put(getString(R.string.ab_event_episode_number_property), String.valueOf(lastVideoClicked.getEpisodeNumber()));
            kochavaProperties.put(getString(R.string.ab_event_genre_property), MediaAnalytics.joinLowerCaseNames(lastVideoClicked.getGenres(), "|"));
            kochavaProperties.put(getString(R.string.ab_event_show_name_property), lastVideoClicked.getShowName());
            kochavaProperties.put(getString(R.string.ab_event_show_id_property), lastVideoClicked.getShow().getId());
            kochavaProperties.put(getString(R.string.ab_event_season_number_property), lastVideoClicked.getSeasonNumber() > 0 ? String.valueOf(lastVideoClicked.getSeasonNumber()) : "");
            kochavaProperties.put(getString(R.string.ab_event_type_property), lastVideoClicked.getTypeEnum().toString());
            MediaAnalytics.sendKochavaEvent(kochavaProperties, getString(R.string.ab_event_watched_video));
        }

        CrashlyticsLogger.logInfo2(String.format("onVideoPlayerInitialPlaybackStarted(playheadPosition=%d, videoDuration=%d)", currentVideoTime, videoDuration));

    }

    /**
     * Empty hook; subclasses override it to react to playhead ticks.
     */
    @Override
    public void onVideoPlayerPlayheadChanged(long playheadPosition, long videoDuration, long elapsedTime) {
    }

    @Override
    public void onVideoPlayerCompleted() {
        // The position is read before the type check, so the log below has it even for content
        // that is not a Video.
        long currentVideoTime = mVideoPlayerFragment.getPlaybackPosition();

        if (mVideoPlayerFragment.getLastVideoClicked() instanceof Video) {
            Video video = (Video)mVideoPlayerFragment.getLastVideoClicked();

            // Uses the stream stored by onVideoPlayerVideoStreamLoaded, which may be null.
            MediaAnalytics.sendVideoEvent(this, getString(R.string.analytics_t_clip_complete), video, mVideoStream, currentVideoTime, mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());

            List<String> videoIds = new ArrayList<>();
            videoIds.add(video.getId());

            MyVideosManager.getWatchlistManager().containsAny(videoIds);

            // The anonymous save interval for the next video is measured from zero.
            mLastSavedAnonymousProgress = 0L;
        }

        CrashlyticsLogger.logInfo2(String.format("onVideoPlayerCompleted() - current video time: %dms", currentVideoTime));
    }

    @Override
    public void onVideoPlayerIsPlayed(long playheadPosition, long videoDuration) {
        CrashlyticsLogger.logInfo2(String.format("onVideoPlayerIsPlayed(%d, %d)", playheadPosition, videoDuration));
    }

    @Override
    public void onVideoPlayerIsPaused(long playheadPosition, long videoDuration) {
        CrashlyticsLogger.logInfo2(String.format("onVideoPlayerIsPaused(%d, %d)", playheadPosition, videoDuration));
    }

    @Override
    public void onVideoPlayerSeekTo(long playheadPosition, long videoDuration) {
        CrashlyticsLogger.logInfo2(String.format("onVideoPlayerSeekTo(%d)", playheadPosition));
    }

    @Override
    public void onVideoPlayerControlsShown() {
        // The toolbar is shown only when it is hidden, and hidden (below) only when it is shown,
        // so repeated callbacks do nothing and log nothing.
        if ((mVideoPlayerToolbar != null) && (!mVideoPlayerToolbar.isShown())) {
            CrashlyticsLogger.logInfo2("onVideoPlayerControlsShown");

            mVideoPlayerToolbar.show();
        }
    }

    @Override
    public void onVideoPlayerControlsHidden() {
        if ((mVideoPlayerToolbar != null) && (mVideoPlayerToolbar.isShown())) {
            CrashlyticsLogger.logInfo2("onVideoPlayerControlsHidden");

            mVideoPlayerToolbar.hide();
        }
    }

    /**
     * Lazy: the first call also sets the music stream as this activity's volume control stream, so
     * the hardware volume keys change that stream.
     */
    public final AudioManager getAudioManager() {
        if (mAudioManager == null) {
            mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }

        return mAudioManager;
    }

    @Override
    public final void raiseVolume() {
        if (getAudioManager() != null) {
            // ADJUST_SAME with FLAG_SHOW_UI leaves the volume unchanged and shows the system
            // volume panel.
            getAudioManager().adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    public void onBackClick() {
        onGoBack();
    }

    /**
     * Forwards to the inner player fragment; does nothing when the outer or inner fragment is
     * null. pausePlayerControls and setFragmentPlaybackEnabled below follow the same pattern.
     */
    protected final void resumePlayerControls() {
        if ((mVideoPlayerFragment != null) && (mVideoPlayerFragment.getCurrentPlayerFragment() != null)) {
            mVideoPlayerFragment.getCurrentPlayerFragment().resumeControls();
        }
    }

    protected final void pausePlayerControls() {
        if ((mVideoPlayerFragment != null) && (mVideoPlayerFragment.getCurrentPlayerFragment() != null)) {
            mVideoPlayerFragment.getCurrentPlayerFragment().pauseControls();
        }
    }

    /**
     * Only pauses; the fragment is not removed or released.
     */
    private void stopVideoPlayerFragment() {
        if (mVideoPlayerFragment != null) {
            mVideoPlayerFragment.pausePlayback();
        }
    }

    /**
     * Pauses first, so playback stops before the activity finishes.
     */
    protected final void endVideoPlayback() {
        CrashlyticsLogger.logInfo2("endVideoPlayback");

        stopVideoPlayerFragment();

        finish();
    }

    protected final void setFragmentPlaybackEnabled(boolean isActive) {
        if ((mVideoPlayerFragment != null) && (mVideoPlayerFragment.getCurrentPlayerFragment() != null)) {
            mVideoPlayerFragment.getCurrentPlayerFragment().setPlaybackEnabled(isActive);
        }
    }

    /**
     * The title comes from the subclass; nothing happens without a toolbar or a show-name view.
     */
    protected final void updateShowNameText() {
        if (mVideoPlayerToolbar != null) {
            String videoTitle = getVideoTitle();
            if (mVideoPlayerToolbar.mShowNameTextView != null) {
                mVideoPlayerToolbar.mRootView.getContext();
                mVideoPlayerToolbar.mShowNameTextView.setText(videoTitle);
            }
        }
    }

    protected abstract String getVideoTitle();

    /**
     * The flag is set before updateToolbarState reads it, so the toolbar switches to AD mode.
     */
    @Override
    public void onLocalAdStarted(String adId, String adTitle) {
        CrashlyticsLogger.logInfo2("onLocalAdStarted");

        setAdPlaying(true);
        updateToolbarState();

        MediaAnalytics.startConvivaAd(adId);
    }

    /**
     * mIsAdPlaying is not cleared here, so the toolbar stays in AD mode and progress tracking
     * stays paused until onLocalAdEnded.
     */
    @Override
    public void onLocalAdInterrupted() {
        CrashlyticsLogger.logInfo2("onLocalAdInterrupted");

        CrashlyticsLogger.logInfo2(String.format("isAdInterrupted(%s)", true));
        mIsAdInterrupted.set(true);

        MediaAnalytics.endConvivaAd();
    }

    /**
     * Clearing the flag before the toolbar update returns the toolbar to VIDEO mode and lets
     * updateContinueWatching track progress again.
     */
    @Override
    public void onLocalAdEnded() {
        CrashlyticsLogger.logInfo2("onLocalAdEnded");

        setAdPlaying(false);

        updateToolbarState();

        updateToolbarState();

        MediaAnalytics.endConvivaAd();
    }

    /**
     * Cast ads share the local ad flag and toolbar handling but send no ad-session analytics.
     */
    @Override
    public void onChromecastAdStarted() {
        CrashlyticsLogger.logInfo2("onChromecastAdStarted");

        setAdPlaying(true);

        updateToolbarState();
    }

    @Override
    public void onChromecastAdEnded() {
        CrashlyticsLogger.logInfo2("onChromecastAdEnded");

        setAdPlaying(false);

        updateToolbarState();
    }

    private void setAdPlaying(boolean isPlaying) {
        CrashlyticsLogger.logInfo2(String.format("setIsAdPlaying(%s)", isPlaying));

        mIsAdPlaying.set(isPlaying);
    }

    /**
     * With no toolbar it returns early; otherwise the toolbar mode follows the flag: AD while an
     * ad plays, VIDEO otherwise.
     */
    private void updateToolbarState() {
        if (mVideoPlayerToolbar == null) {
            return;
        }

        if (mIsAdPlaying.get()) {
            mVideoPlayerToolbar.setMode(PlayerControls.PlayerMode.AD);
        } else {
            mVideoPlayerToolbar.setMode(PlayerControls.PlayerMode.VIDEO);
        }
    }

    @Override
    public final void onVideoPlayerVideoStreamLoaded(VideoStream videoStream) {
        // Stored even when null, and passed as-is to the completion analytics.
        mVideoStream = videoStream;

        if (mVideoStream == null) {
            CrashlyticsLogger.logWarning("onVideoPlayerVideoStreamLoaded: Video Stream is null");
        }

        if (mVideoStream != null) {
            CrashlyticsLogger.logInfo2(String.format("onVideoPlayerVideoStreamLoaded(%s)", videoStream.getSsdaiStreamUrl()));
        }
    }

    @Override
    public void gotoVideoPlayerPage(IVideoPlayerViewModel videoPlayerViewModel) {
        // The current video is paused before the base class opens the next player page.
        stopVideoPlayerFragment();

        super.gotoVideoPlayerPage(videoPlayerViewModel);
    }

    @Override
    public boolean isChromecastIconVisible() {
        // Visible only when the toolbar and its route button exist and the cast manager reports
        // that casting is possible.
        return ((mVideoPlayerToolbar != null) && (mVideoPlayerToolbar.mMediaRouteButton != null) && DiscoveryCastManager.getInstance().canCast());
    }

    @Override
    public Point getChromecastIconLocation() {
        // Falls back to (0, 0) when there is no route button.
        int[] location = {0, 0};

        if ((mVideoPlayerToolbar != null) && (mVideoPlayerToolbar.mMediaRouteButton != null)) {
            mVideoPlayerToolbar.mMediaRouteButton.getLocationInWindow(location);
        }

        return new Point(location[0], location[1]);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Gaining window focus, for example after a dialog closes, applies immersive mode again.
        if (hasFocus) {
            enterImmersiveMode();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected final void enterImmersiveMode() {
        if (Build.VERSION.SDK_INT < 11) {
            return;
        }

        // Flags are added to the current visibility, never removed, and only where the API level
        // supports them: 14 hides navigation, 16 adds fullscreen and 18 adds sticky immersive. On
        // API 17 the result is hide-navigation plus fullscreen.
        int visibility = getWindow().getDecorView().getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= 14) {
            visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            visibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        CrashlyticsLogger.logInfo2("enterImmersiveMode");

        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    public final void setKeepScreenOn(boolean isEnabled) {
        CrashlyticsLogger.logInfo2(String.format("toggleKeepScreenOn(%s)", isEnabled));

        // The window flag holds the screen on for this activity only while it is set.
        if (isEnabled == true) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void updateContinueWatching(long playheadPosition, long duration, Video video, int adState) {
        // Ad playheads must not count as content progress, so nothing is computed or saved while
        // the flag is set.
        if (mIsAdPlaying.get() == true) {
            // Progress is not tracked while an ad is playing
            return;
        }

        // The ratio of playhead to duration, 0 when duration is zero; for example, 1,800,000 of
        // 3,600,000 ms gives 0.5.
        float completion = (duration == 0L) ? 0 : ((float)playheadPosition / (float)duration);
        completion = completion >= CONTINUE_WATCHING_AUTO_REMOVE_PERCENT ? 1.0f : completion;
        // Negative playheads and non-positive durations are logged and ignored before any save.
        if ((playheadPosition < 0)  || (duration <= 0)) {
            CrashlyticsLogger.logWarning(String.format("Zero or Negative - Playhead Position (%d) -- Duration (%d)", playheadPosition, duration));
            return;
        }

        // video is used from here on, so callers must pass a non-null video.
        CrashlyticsLogger.logInfo2(String.format("updateContinueWatching(%s - %d, %d) - %3.5f", video.getId(), playheadPosition, duration, completion));

        long playheadPositionInSeconds = DateTimeUtils.millisToSeconds(playheadPosition);

        // At full completion the video is taken out of continue watching; only when that removal
        // succeeds is it added to the watched set, if not already there, and the set saved.
        if (completion == 1.0F) {
            if (MyVideosManager.getInstance().removeFromContinueWatching(video.getId())) {
                CrashlyticsLogger.logInfo2("updateContinueWatching - Continue Watching " + video.getId() + " removed");

                WatchedVideosStore watchedVideos = WatchedVideosStore.getInstance();

                String videoId = video.getId();
                if (!watchedVideos.isVideoWatched(videoId)) {
                    watchedVideos.getWatchedVideos().addItem(videoId);
                    watchedVideos.saveWatchedVideos(this);
                }
            } else {
                CrashlyticsLogger.logWarning("updateContinueWatching - Continue Watching " + video.getId() + " could not be removed");
            }
        } else if ((playheadPositionInSeconds >= CONTINUE_WATCHING_AUTO_ADD_TIME) && (video.getTypeEnum() != TypeEnum.CLIP)) {
            // Reached when the video is not finished, its playhead is at least 90 seconds and it
            // is not a clip; the video is taken out of the watched set, and the set is saved only
            // when it was there.
            WatchedVideosStore watchedVideos = WatchedVideosStore.getInstance();
            String videoId = video.getId();
            if (watchedVideos.isVideoWatched(videoId)) {
                watchedVideos.getWatchedVideos().removeItem(videoId);
                watchedVideos.saveWatchedVideos(this);
            }
        }

        // adState is the event type's ordinal plus one
        switch (VideoPlayerActivityListener.EventType.values()[adState - 1]) {
            // adState 1 selects values()[0], so adState must lie between 1 and the number of event
            // types. The three ad-roll types save progress on every call, with no interval limit.
            case MID_ROLL:
            case POST_ROLL:
            case PRE_ROLL:
                saveVideoProgress(video, playheadPosition, completion);
                break;

            // Clips never have progress saved.
            default:
                if ((video != null) && (video.getTypeEnum() != TypeEnum.CLIP)) {
                    // Anonymous progress is saved at most once per interval
                    if ((!_features.isTrackingEnabled() || !mAuth.isLoggedIn()) && (playheadPosition - mLastSavedAnonymousProgress > CONTINUE_WATCHING_SAVE_ANON_PROGRESS_INTERVAL)) {
                        // Example: with the last save at 60,000 ms, a playhead of 90,001 ms passes
                        // the check and saves, while 90,000 ms does not. An anonymous update
                        // inside the interval also fails the signed-in check below, so nothing is
                        // saved.
                        mLastSavedAnonymousProgress = playheadPosition;
                        saveVideoProgress(video, playheadPosition, completion);
                    } else if (_features.isTrackingEnabled() && mAuth.isLoggedIn()) {

                        // Save progress of video
                        if (video.getProgress() == null) {
                            // Signed-in users with tracking enabled get their marker created if
                            // missing, then updated and saved through the marker manager on every
                            // call, with no interval limit.
                            video.setProgress(Marker.fromVideo(video, playheadPosition, null));
                        }
                        video.getProgress().setPosition(playheadPosition, IMarker.TimeUnit.MILLISECONDS);
                        video.getProgress().setUpdated(new DateTime());
                        // Stored as a whole percent, cut down rather than rounded; for example,
                        // 0.4768 becomes 47 and 1.0 becomes 100.
                        video.getProgress().setCompletion((int) (completion * 100));

                        {
                            List<Marker> updatedVideos = new ArrayList<>();
                            updatedVideos.add((Marker) video.getProgress());

                            MyVideosManager.getMarkerManager().saveMarkers(updatedVideos);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Clips are skipped. The marker is built or updated on the video itself, queued for the
     * continue-watching save, and, for anonymous users, also written to the watchlist.
     */
    private void saveVideoProgress(Video video, long playheadPosition, float completion) {
        if ((video != null) && (video.getTypeEnum() != TypeEnum.CLIP)) {
            // Save progress of video
            if (video.getProgress() == null) {
                // A marker is built from the video only once; later saves update the same marker.
                video.setProgress(Marker.fromVideo(video, playheadPosition, null));
            }
            // The video id is set again on every save, so the marker always carries this video's
            // id.
            video.getProgress().setVideoId(video.getId());
            video.getProgress().setPosition(playheadPosition, IMarker.TimeUnit.MILLISECONDS);
            video.getProgress().setUpdated(new DateTime());
            video.getProgress().setCompletion((int) (completion * 100));

            {
                // The list wraps this one marker so the deferred call below can take it.
                List<Marker> updatedVideos = new ArrayList<>();
                updatedVideos.add((Marker) video.getProgress());

                // sent a second later on a thread of its own, never on the main thread (an io worker
                // would go back to the pool when the save subscribes, and its own io requests could
                // then queue behind it)
                io.reactivex.Observable.defer(() -> MyVideosManager.getContinueWatchingManager().hasMarkers(updatedVideos))
                        .delaySubscription(1, TimeUnit.SECONDS, io.reactivex.schedulers.Schedulers.newThread())
                        .subscribe(saved -> { }, error -> CrashlyticsLogger.logWarning("Continue watching not saved: " + error));
            }

            // If saving anonymous progress, save to Watchlist
            if ((!_features.isTrackingEnabled() || !mAuth.isLoggedIn()) && (MyVideosManager.getInstance().findItem(video.getId()) != null)) {
                // Save into Watchlist
                List<MediaContent> updatedVideos = new ArrayList<>();
                // Anonymous progress also goes to the watchlist, but only for a video whose id
                // findItem already returns. It is converted to the models Video type that this
                // MediaContent list holds, and the cast requires the watchlist manager to be a
                // MediaContentRepository.
                updatedVideos.add(new com.veltavo.models.api.Video(video));

                ((MediaContentRepository) MyVideosManager.getWatchlistManager()).saveContent(updatedVideos);
            }

            // Every non-clip save moves the anonymous baseline, including saves from ad-roll
            // events.
            mLastSavedAnonymousProgress = playheadPosition;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only permanent loss releases focus; transient losses are not handled here, and playback
        // is not paused.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            getAudioManager().abandonAudioFocus(this);
        }
    }

    @Override
    public void onAdBreaksUpdated(int adCountdownTime, long adCountdownStartTime, long adBreaksTime, List<IAdBreak> adBreaks) {
        // Without a toolbar nothing happens; otherwise the toolbar's countdown value is set from
        // adBreaksTime and its UI refreshed.
        if (mVideoPlayerToolbar != null) {
            mVideoPlayerToolbar.mAdCountdownTime = adBreaksTime;
            mVideoPlayerToolbar.refreshUi();
        }
    }
}
