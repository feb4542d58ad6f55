/*
 * Plays a video or live stream locally through an ExoPlayerWrapper that knows the stream's
 * server-inserted ad breaks, and turns player callbacks into UI updates, ad tracking and
 * analytics. onCreate reads the arguments from newInstance, onViewCreated builds the two control
 * bars, the first surfaceCreated creates the player, and onDestroy releases it. onPositionChanged
 * reports content playback and onBandwidthSample reports progress inside an ad break. The switch
 * between them, held in mIsAdPlaying, starts and ends ad breaks, and both feed handleTimeUpdate,
 * which sends Uplynk ping requests and video-view beacons. Positions move between stream time,
 * which includes ads, and content time, which excludes them, through VideoStream conversions.
 */
package com.veltavo.discoverygo.fragments.chromecast;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.conviva.api.Client;
import com.conviva.api.player.PlayerStateManager;
import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.AdUtils;
import com.veltavo.ads.BeaconUtility;
import com.veltavo.api.service.ServiceConfig;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.activities.videoplayer.BaseVideoPlayerActivity;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.controls.requests.ApiRequests;
import com.veltavo.discoverygo.controls.views.VideoControls;
import com.veltavo.discoverygo.fragments.videoplayer.base.FragmentHost;
import com.veltavo.discoverygo.interfaces.activities.videoplayer.VideoPlayerActivityListener;
import com.veltavo.discoverygo.auth.RequestManager;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.discoverygo.beacons.stream.StreamBeaconSender;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.discoverygo.util.MoatAdTracker;
import com.veltavo.analytics.EventManager;
import com.veltavo.events.beacon.AdBreakBeacon;
import com.veltavo.events.beacon.BeaconContext;
import com.veltavo.models.api.streams.AdBreak;
import com.veltavo.models.enums.UplynkEventType;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IBeacon;
import com.veltavo.player.ExoPlayerWrapper;
import com.veltavo.player.listener.PlayerEventListener;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.gson.Gson;
import com.moat.analytics.mobile.dsy.MoatAdEventType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalVideoPlayerFragment extends Fragment implements SurfaceHolder.Callback, PlayerEventListener, ExoPlayerWrapper.Id3Listener, FragmentHost {

    public static final String BUNDLE_START_AFTER_DISCONNECT_CAST = "local_player_after_disconnect_cast";
    private static final int INTERVAL_IN_SECONDS = 1;

    protected IVideoContentModel mVideoContent;
    protected VideoStream mVideoStream;
    protected VideoPlayerActivityListener mVideoPlayerActivityListener;
    String TAG;

    private SurfaceView mSurfaceView;
    /**
     * Package-visible so both control listeners can show or hide captions.
     */
    SubtitleView mSubtitles;

    private AspectRatioFrameLayout mVideoFrame;
    private IVideoPlayerViewModel mVideoPlayerViewModel;

    /**
     * The content controls bar; VideoControlsListener and the root touch handler act on it.
     */
    VideoControls mVideoControlsBar;
    /**
     * The ad controls bar, shown only while an ad break plays; its seek bar is disabled in
     * onViewCreated.
     */
    private VideoControls mAdControlsBar;
    private ProgressBar mProgressBar;
    private Runnable mProgressChangedRunnable;
    /**
     * Non-null only while the once-a-second progress check runs; ProgressChangedRunnable stops
     * reposting itself when this is null.
     */
    Handler mProgressChangedHandler;
    /**
     * Last content-time position seen by the progress check and how many runs in a row repeated
     * it, used to detect a stall.
     */
    long mProgressChangedLastCheckTime;
    int mProgressChangedCounter;
    /**
     * True when this fragment was started after a cast session ended; it makes the first surface
     * start paused and is then cleared.
     */
    private boolean mIsDisconnectedFromCC;

    /**
     * Stream duration from the player, ads included, and below it the same value in content time
     * for the bar and the activity.
     */
    private long mVideoDuration;
    long mVideoDurationInCT;

    /**
     * Set only when the player is created, so activate runs once, on the first surface.
     */
    private boolean mPlayerRequiresPreparation;
    private boolean mIsVideoPlaying;
    /**
     * Stream-time position when a seek began; non-zero only until the next time update sends a
     * seek ping and clears it.
     */
    long mPositionBeforeSeek;
    /**
     * Stream-time position to resume from, set by setContent and cleared by the first time update.
     */
    private long mResumePositionMilliseconds;
    /**
     * Ad breaks learned from Uplynk ping responses for live streams; getAdBreakAt indexes this
     * list instead of the stream's list for live content.
     */
    private List<IAdBreak> mLiveStreamAdBreaks = new ArrayList<>();
    /**
     * Starts at -1 so the first ad offset is always reported to Nielsen.
     */
    private long mNielsenOldPlayHeadPosition = -1;
    /**
     * Set by seekToAdBreak; tells onPositionChanged to continue to the seek target once the break
     * ends.
     */
    private boolean mLastActiveAdBreakPlaying;
    /**
     * Target of the last user seek, in stream time.
     */
    long mSeekPositionInST;
    private ConcurrentHashMap<Long, String> mAdTimeOffsetHashMap = new ConcurrentHashMap<>();
    /**
     * Running count of live ad breaks started, used as the Conviva pod index for live content;
     * incremented before use, so the first break is 1.
     */
    private int mLiveStreamAdBreakCount = 0;
    /**
     * One-based Conviva pod index for VOD, always breakIndex + 1.
     */
    private int mConviaAdPodIndex;

    /**
     * Set by a user pause from either bar; while it is true, resumeControls keeps the video
     * paused.
     */
    boolean mHasUserPausedPlayback;

    /**
     * Index of the ad break the player last reported through onBandwidthSample; the ad listener
     * and the pod-end report read it.
     */
    int mCurrentAdBreakIndex;
    ExoPlayerWrapper mVideoPlayer;
    private final long HALF_MINUTE_IN_SECONDS = 30;
    private final long SECOND_IN_MILLISECONDS = TimeUnit.SECONDS.toMillis(1);
    /**
     * Incremented once per progress-check run; ProgressChangedRunnable sends a timer event at each
     * multiple of 30 and passes the counter on to getSegment.
     */
    int mHeartBeatCounter;
    /**
     * Whole stream seconds at the last time update; -1 until the first one, which is how
     * handleTimeUpdate detects a fresh start.
     */
    private long mOldPlayheadPositionSeconds;
    /**
     * True from the start of an ad break in onBandwidthSample until the next content position
     * update; read by both listeners and the progress runnable.
     */
    AtomicBoolean mIsAdPlaying;
    /**
     * Advertiser click-through button, visible only when the current VOD ad has a click-through
     * URL.
     */
    Button mAdButton;
    private List<IBeacon> mAdBreakBeacons;
    /**
     * Stream second at which the next plain Uplynk ping is due. -1 means no ping is scheduled, and
     * the value is reset to -1 each time a ping is queued.
     */
    private double mPingApiNextTimeInSeconds;
    /**
     * Passes ID3 text from the stream straight to Nielsen.
     */
    @Override
    public final void onId3Text(String id3Text) { MediaAnalytics.sendNielsenId3(id3Text); }

    private Handler mErrorTimeoutHandler;
    private ErrorTimeoutRunnable mErrorTimeoutRunnable;

    private ServiceConfig mFeatures;

    /**
     * Last whole playhead second seen for VOD, and below it the total seconds of content counted
     * toward video-view beacons.
     */
    private long mPreviousContentTimeUpdate;
    private long mTotalContentTimeProgressed;


    /**
     * Packs all inputs into the fragment arguments, which onCreate reads back, so the fragment can
     * be rebuilt from its Bundle.
     */
    public static LocalVideoPlayerFragment newInstance(IVideoContentModel videoContent, VideoStream videoStream, IVideoPlayerViewModel videoPlayerViewModel, boolean startFragmentAfterDisconnectCast) {
        LocalVideoPlayerFragment videoPlayerFragment = new LocalVideoPlayerFragment();

        Bundle args = new Bundle();
        args.putParcelable("video_content", videoContent);
        args.putParcelable("video_stream", videoStream);
        args.putParcelable("video_player_view_model", videoPlayerViewModel);
        args.putBoolean(BUNDLE_START_AFTER_DISCONNECT_CAST,startFragmentAfterDisconnectCast);
        videoPlayerFragment.setArguments(args);

        return videoPlayerFragment;
    }

    public LocalVideoPlayerFragment() {
        // The -1 and 0 starting values are the sentinels that handleTimeUpdate and the ping logic
        // check. The service config is resolved from the container at construction.
        TAG = CrashlyticsLogger.getTag(getClass());
        mHeartBeatCounter = 0;
        mOldPlayheadPositionSeconds = -1;
        mIsAdPlaying = new AtomicBoolean(false);
        mAdBreakBeacons = new ArrayList<>();
        mPingApiNextTimeInSeconds = -1;

        mFeatures = DiscoveryContainer.resolve(ServiceConfig.class);
        mPreviousContentTimeUpdate = 0;
        mTotalContentTimeProgressed = 0;
    }

    @Override
    public void onAttach(Activity activity) {

        CrashlyticsLogger.logInfo2("onAttach");

        super.onAttach(activity);

        try {
            mVideoPlayerActivityListener = (VideoPlayerActivityListener) activity;
        } catch (ClassCastException e) {
            // The hosting activity does not implement our interface -> Crash!
            throw new ClassCastException(activity.toString()
                + " must implement IVideoPlayerActivityListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        CrashlyticsLogger.logInfo2("onCreate");

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        IVideoContentModel videoContent = args.getParcelable("video_content");
        VideoStream videoStream = args.getParcelable("video_stream");
        IVideoPlayerViewModel videoPlayerViewModel = args.getParcelable("video_player_view_model");
        mIsDisconnectedFromCC = args.getBoolean(BUNDLE_START_AFTER_DISCONNECT_CAST);

        // setContent computes the resume position before any player exists, so surfaceCreated can
        // seek to it.
        setContent(videoContent, videoStream, videoPlayerViewModel);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CrashlyticsLogger.logInfo2("onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_video_player_local, container, false);

        mVideoFrame = (AspectRatioFrameLayout) rootView.findViewById(R.id.video_frame);
        mSurfaceView = (SurfaceView) rootView.findViewById(R.id.surface_view);
        mSubtitles = (SubtitleView) rootView.findViewById(R.id.subtitles);
        mAdButton = (Button) rootView.findViewById(R.id.btn_more_from_this_advertiser);

        // Touches toggle the content controls only outside ads. ACTION_UP is passed on as a click,
        // and returning true consumes every event.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!mIsAdPlaying.get()) {
                        mVideoControlsBar.toggleControls();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }

                return true;
            }
        });
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.custom_progressbar);

        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        CrashlyticsLogger.logInfo2("onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        // The Conviva client is set up here so that onResume can create a session for it.
        MediaAnalytics.initConvivaClient(getActivity().getApplicationContext());

        CrashlyticsLogger.logInfo2("onFragmentDataLoaded");

        hideProgressBar();
        mSurfaceView.getHolder().addCallback(this);
        // Built here, after the view exists, because both bars bind to containers in the inflated
        // layout.
        mVideoControlsBar = new VideoControls(getView().findViewById(R.id.asset_controls_container), new VideoControlsListener(this));
        // Live content has no scrubbing, play button or times, so the content bar hides them.
        if (mVideoContent.isLiveVideo()) {
            mVideoControlsBar.setSeekBarEnabled(false);
            mVideoControlsBar.setCurrentTimeVisible(false);
            mVideoControlsBar.setPlayButtonVisible(false);
            mVideoControlsBar.setEndTimeVisible(false);
        }

        mAdControlsBar = new VideoControls(getView().findViewById(R.id.ad_controls_container), new AdControlsListener(this));
        if (mAdControlsBar.mSeekBar != null) {
            mAdControlsBar.mSeekBar.setEnabled(false);
        }
        // The ad bar stays hidden until onBandwidthSample starts a break.
        mAdControlsBar.hideControls();

        if (mVideoContent.isLiveVideo()) {
            mAdControlsBar.mSeekBar.setVisibility(View.INVISIBLE);
            mAdControlsBar.mPlayButton.setVisibility(View.INVISIBLE);
            mAdControlsBar.mCurrentTimeTextView.setVisibility(View.INVISIBLE);
            mAdControlsBar.mEndTimeTextView.setVisibility(View.INVISIBLE);
        }


    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logInfo2("onResume");
        if (getActivity() instanceof BaseVideoPlayerActivity) {
            ((BaseVideoPlayerActivity)getActivity()).setKeepScreenOn(true);
        }

        // After a cast disconnect the controls only show the paused state, and surfaceCreated
        // keeps the player paused once.
        if (mIsDisconnectedFromCC) {
            if (mVideoControlsBar != null) {
                mVideoControlsBar.setPaused(true);
            }
        } else {
            resumeControls();
        }


        MediaAnalytics.playComScoreContent(getActivity(), mVideoContent);
        MediaAnalytics.createConvivaSession(getActivity(), mVideoContent, mVideoStream, mVideoPlayerViewModel);

        // Resuming in the middle of a break re-reports the ad to ComScore, the activity and
        // Nielsen, and shows the ad bar in its paused state.
        if (mIsAdPlaying.get()) {
            hideProgressBar();
            try {

                if (!mVideoContent.isLiveVideo()) {
                    MediaAnalytics.playComScoreAd(getActivity(), (Video) mVideoContent);
                }
                mAdControlsBar.setPaused(true);
                final IAdBreak orderedAdBreak = getAdBreakAt(mCurrentAdBreakIndex);

                if (orderedAdBreak != null) {
                    mVideoPlayerActivityListener.onLocalAdStarted(orderedAdBreak.getPosition().getValue(), mVideoContent.getId());
                    MediaAnalytics.loadNielsenAdMetadata(getActivity(), orderedAdBreak.getType(), mVideoContent.getId());
                }
            } catch (IndexOutOfBoundsException ex) {
                CrashlyticsLogger.logWarning(String.format("onResume() - current adBreak index (%d) does not exist in stream response for video id: %s", mCurrentAdBreakIndex, mVideoContent.getId()));
            }
        } else {
            if (!mVideoContent.isLiveVideo()) {
                MediaAnalytics.sendNielsenContentMetadata(getActivity(), mVideoContent);
            }
        }
        super.onResume();
    }

    @Nullable
    private IAdBreak getAdBreakAt(int index) {
        try {
            if (mVideoContent.isLiveVideo()){
                return mLiveStreamAdBreaks.get(index);
            }
            return mVideoStream.getAdBreaks().get(index);
        } catch (IndexOutOfBoundsException ex) {
            return null;
        }
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logInfo2("onPause");
        if (getActivity() instanceof BaseVideoPlayerActivity) {
            ((BaseVideoPlayerActivity)getActivity()).setKeepScreenOn(false);
        }
        // pauseControls only stops the player and its progress updates; ad state is kept, unlike
        // pausePlayback.
        pauseControls();

        MediaAnalytics.cleanupConvivaSession();
        stopProgressChangedCheck();

        super.onPause();

    }

    @Override
    public void onStop() {
        CrashlyticsLogger.logDebug2("onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logInfo2("onDestroyView");

        mIsDisconnectedFromCC = false;

        // pausePlayback also closes any running ad break, so trackers get a pod end and the
        // activity gets an interruption.
        pausePlayback();

        if (mVideoControlsBar != null) {
            mVideoControlsBar.release();
        }
        if (mAdControlsBar != null) {
            mAdControlsBar.release();
        }

        mProgressBar = null;

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        CrashlyticsLogger.logInfo2("onDestroy");

        MediaAnalytics.releasePlayerStateManager();
        MediaAnalytics.cleanupConvivaSession();
        MediaAnalytics.releaseConvivaClient();

        // Stops progress updates, drops the surface, detaches from the shared bandwidth meter and
        // releases ExoPlayer. The field is then nulled, so later code sees no player.
        if (mVideoPlayer != null) {
            mVideoPlayer.stopProgressUpdates();
            mVideoPlayer.mProgressRunnableStarted = false;
            mVideoPlayer.mRenderSurface = null;
            ExoPlayerWrapper.getBandwidthMeter().removeEventListener(mVideoPlayer);
            mVideoPlayer.mExoplayer.release();
            mVideoPlayer = null;
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        CrashlyticsLogger.logInfo2("onDetach");
        super.onDetach();
    }

    @Override
    public final void setContent(IVideoContentModel videoContent, VideoStream videoStream, IVideoPlayerViewModel videoPlayerViewModel) {
        mVideoContent = videoContent;
        mVideoStream = videoStream;
        mVideoPlayerViewModel = videoPlayerViewModel;


        if (SignedInAffiliateManager.getRequests().getSignedInAffiliate(getActivity()) == null) {
            boolean videoExists = MyVideosManager.getInstance().findItem(mVideoPlayerViewModel.getId()) != null;
            if (videoExists) {
                long resumePositionMillis = MyVideosManager.getInstance().getPosition2(mVideoPlayerViewModel.getId());
                CrashlyticsLogger.logInfo2(String.format("Resuming video at position: %dms in content-time", resumePositionMillis));
                mResumePositionMilliseconds = mVideoStream.convertContentTimeToStreamTimeInMs(resumePositionMillis);
            }
        } else {
            if (mVideoContent != null && mVideoContent.getResumePositionPercent() < 1) {
                long position = mVideoContent.getResumePositionMilliseconds();
                CrashlyticsLogger.logInfo2(String.format("Resuming video at position: %dms in content-time", position));
                mResumePositionMilliseconds = mVideoStream.convertContentTimeToStreamTimeInMs(position);

            } else {
                // When no resume point applies, the player is told to play, unless the user had
                // paused.
                resumeControls();
            }
        }
    }

    @Override
    public final void pauseControls() {
        if (mVideoPlayer != null) {
            mVideoPlayer.setPlayWhenReady(false);
            mVideoPlayer.stopProgressUpdates();
        }
    }

    @Override
    public final void pausePlayback() {
        CrashlyticsLogger.logInfo2("stopVideoPlayback");
        if (mIsVideoPlaying) {
            mVideoPlayer.setPlayWhenReady(false);
        }
        stopProgressChangedCheck();
        stopAdTimer();
        if (mIsAdPlaying.get()) {
            endAdBreak();
        }
    }

    /**
     * Closes a break that was cut short: hides both bars, clears the ad flag, sends the pod end,
     * and tells the activity the ad was interrupted.
     */
    private void endAdBreak() {
        mVideoControlsBar.hideControls();
        hideControlsBar();
        mIsAdPlaying.set(false);
        trackAdBreakStatus();
        mVideoPlayerActivityListener.onLocalAdInterrupted();
    }

    @Override
    public final void resumeControls() {
        if (mHasUserPausedPlayback) {
            mVideoControlsBar.setPaused(true);
            return;
        }
        if (mVideoPlayer != null) {
            mVideoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public final long getPlaybackPosition() {
        // Returns content time; without a player it converts position 0.
        long position = mVideoPlayer != null ? mVideoPlayer.mExoplayer.getCurrentPosition() : 0L;
        return mVideoStream.convertStreamTimeToContentTimeInMs(position);
    }

    @Override
    public final void setControlsEnabled(boolean visible) {
        // During an ad only the ad bar is shown; otherwise the ad bar is hidden.
        if (mIsAdPlaying.get()) {
            if (mAdControlsBar != null) {
                mAdControlsBar.show(false);
            }
            return;
        }
        hideAdControlsBar();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CrashlyticsLogger.logInfo2("initializing video player");

        // The player is built once per fragment; later surfaces, after surfaceDestroyed, reuse it.
        if (mVideoPlayer == null) {
            List<IAdBreak> adBreaks = mVideoStream.getAdBreaks();
            List<ExoPlayerWrapper.AdBreak2> adBreakList = new ArrayList<>();
            for (IAdBreak ab : adBreaks) {
                // Break times are in seconds; the wrapper receives start and duration in
                // milliseconds. For example, a break at 90.25 s lasting 30 s becomes 90250 and
                // 30000.
                long startMs = Math.round(ab.getStartTime() * SECOND_IN_MILLISECONDS);
                long endMs = Math.round(ab.getDuration() * SECOND_IN_MILLISECONDS);
                adBreakList.add(new ExoPlayerWrapper.AdBreak2(startMs, endMs));
                CrashlyticsLogger.logInfo2(String.format("Ad Break - start: %sms, duration: %sms", startMs, endMs));
            }


            CrashlyticsLogger.logDebug2(mVideoContent.getSsdaiPlayLink());
            String streamUrl = mVideoStream.getSsdaiStreamUrl();
            CrashlyticsLogger.logInfo2(String.format("Video stream url: %s", streamUrl));
            mVideoPlayer = new ExoPlayerWrapper(getContext(), streamUrl, adBreakList);
            mVideoPlayer.mListeners.add(this);
            mVideoPlayer.id3MetadataListener = this;


            // Zero means there is no resume point; the stored value is already in stream time.
            if (mResumePositionMilliseconds != 0) {
                CrashlyticsLogger.logInfo2(String.format("Resuming playback at %dms in stream-time", mResumePositionMilliseconds));
                mVideoPlayer.seek(mResumePositionMilliseconds);
            }

            mPlayerRequiresPreparation = true;

        }

        // Runs only for a newly created player, so the cached format and renderer are cleared and
        // activate is called exactly once.
        if (mPlayerRequiresPreparation) {
            mVideoPlayer.mVideoFormat = null;
            mVideoPlayer.mVideoRenderer = null;
            mVideoPlayer.activate();
            mPlayerRequiresPreparation = false;
        }

        // Each new surface is pushed to the player, including after a previous one was destroyed.
        mVideoPlayer.mRenderSurface = holder.getSurface();
        mVideoPlayer.pushSurface();

        // A start after a cast disconnect stays paused once; the flag is cleared so a later
        // surface plays normally.
        if (mIsDisconnectedFromCC){
            mIsDisconnectedFromCC = false;
            mVideoPlayer.setPlayWhenReady(false);
        } else {
            mVideoPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // do nothing
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the surface is detached; the player and its position are kept for the next
        // surfaceCreated.
        if (mVideoPlayer != null) {
            mVideoPlayer.mRenderSurface = null;
            mVideoPlayer.mExoplayer.clearVideoSurface();
        }
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        CrashlyticsLogger.logInfo2(String.format("player state changed - playWhenReady: %b, playbackState: %d", playWhenReady, playbackState));

        // Send player state updates to Conviva.
        MediaAnalytics.updateConvivaPlayerState(getActivity(), playWhenReady, playbackState, mIsAdPlaying.get());

        // notify every time player is "playing"
        if (playbackState == Player.STATE_READY) {
            // An unknown duration, C.TIME_UNSET, is treated as 0, which also makes initAdMarkers
            // place no markers.
            mVideoDuration = mVideoPlayer.mExoplayer.getDuration() == C.TIME_UNSET ? 0 : mVideoPlayer.mExoplayer.getDuration();
            mVideoDurationInCT = mVideoStream.convertStreamTimeToContentTimeInMs(mVideoDuration);
            mVideoControlsBar.setEndTime(mVideoDurationInCT);

            if (!mVideoContent.isLiveVideo()) {
                initAdMarkers(mVideoDurationInCT);
            }

            if (playWhenReady) {
                mVideoPlayerActivityListener.onVideoPlayerVideoStreamLoaded(mVideoStream);
                startProgressChangedCheck();
                showProgressBar();
                mIsVideoPlaying = true;
            } else {
                stopProgressChangedCheck();
                mIsVideoPlaying = false;
            }
            hideProgressBar();
        } else if (playWhenReady && playbackState == Player.STATE_ENDED) {
            mIsVideoPlaying = false;
            stopProgressChangedCheck();
            MediaAnalytics.releasePlayerStateManager();
            MediaAnalytics.cleanupConvivaSession();
            MediaAnalytics.endNielsenSession();
            mVideoPlayerActivityListener.onVideoPlayerCompleted();
        }
    }

    @Override
    public final void onPositionChanged(long position, long bufferedPosition) {
        CrashlyticsLogger.logInfo2(String.format("onMediaProgress - current position: %dms, buffered position: %dms", position, bufferedPosition));

        // a content position update while an AdBreak is playing means the AdBreak has ended
        if (mIsAdPlaying.get()) {
            // Set when a seek to the saved target is issued below. This position then belongs to
            // the old playhead, so the rest of the call is skipped.
            boolean newPositionSeeked = false;
            CrashlyticsLogger.logInfo2("onAdBreakEnded");
            MediaAnalytics.endConvivaAd();

            mIsAdPlaying.set(false);

            mVideoControlsBar.hideControls();
            hideAdControlsBar();
            mVideoPlayerActivityListener.onLocalAdEnded();

            if (mLastActiveAdBreakPlaying) {
                CrashlyticsLogger.logInfo2("Seeking back to new seekPosition now that AdBreak is complete");
                newPositionSeeked = true;
                seekPlayerToPosition(mSeekPositionInST);
                mLastActiveAdBreakPlaying = false;
                mAdBreakBeacons = null;
            }

            // The finished break is marked inactive; for live content this makes the pruning below
            // remove it.
            getAdBreakAt(mCurrentAdBreakIndex).setActive(false);

            // report the end of the ad pod
            trackAdBreakStatus();

            if (mVideoContent.isLiveVideo()) {
                // Remove ended ad breaks from mLiveStreamAdBreaks and from the player

                Iterator<IAdBreak> li = mLiveStreamAdBreaks.iterator();
                // A break is removed when it is inactive, or when its end time or break end is at
                // or before the current stream second. Its player entry is matched by start time
                // in ms, so 600.0 s matches 600000.
                double streamPositionSec = mVideoPlayer.mExoplayer.getCurrentPosition() / (double) SECOND_IN_MILLISECONDS;
                while (li.hasNext()) {
                    IAdBreak adBreak = li.next();
                    if (!adBreak.isActive() || adBreak.getEndTime() <= streamPositionSec || (adBreak.getBreakEnd() != null && adBreak.getBreakEnd() <= streamPositionSec)) {
                        li.remove();
                        long startAdTime = Math.round(adBreak.getStartTime() * SECOND_IN_MILLISECONDS);
                        if (mVideoPlayer.mAdBreaks != null) {
                            Iterator<ExoPlayerWrapper.AdBreak2> playerAdBreaks = mVideoPlayer.mAdBreaks.iterator();
                            while (playerAdBreaks.hasNext()) {
                                if (playerAdBreaks.next().startTime == startAdTime) {
                                    playerAdBreaks.remove();
                                }
                            }
                        }
                    }
                }
            }

            CrashlyticsLogger.logInfo2("newPositionSeeked: " + newPositionSeeked);

            if (newPositionSeeked) {
                return;
            }
        }
        // The bar gets content-time values; handleTimeUpdate still gets raw stream time.
        hideProgressBar();

        long positionInCT = mVideoStream.convertStreamTimeToContentTimeInMs(position);
        mVideoControlsBar.setCurrentTime(positionInCT);
        long bufferedPosInCt = mVideoStream.convertStreamTimeToContentTimeInMs(bufferedPosition);
        mVideoControlsBar.setBufferedProgress(bufferedPosInCt);

        // handle beacon callbacks for content stream
        handleTimeUpdate(position, mVideoDuration);
    }

    @Override
    public final void onBandwidthSample(long position, long remainingBreakDuration, long breakDuration, int breakIndex) {
        CrashlyticsLogger.logInfo2(String.format("onAdProgress - current position: %dms, time left in break: %dms, total break duration: %dms breakIndex: %d", position, remainingBreakDuration, breakDuration, breakIndex));

        // Stored before the lookup, so trackAdBreakStatus and the ad listener use the break the
        // player reported.
        mCurrentAdBreakIndex = breakIndex;
        long remainingBreakTimeSec = DateTimeUtils.millisToSeconds(remainingBreakDuration);
        final IAdBreak orderedAdBreak = getAdBreakAt(mCurrentAdBreakIndex);
        if (orderedAdBreak == null) {
            CrashlyticsLogger.logWarning(String.format("Break index (%d) provided by player does not exist in stream response for video id: %s", breakIndex, mVideoContent.getId()));
            return;
        }
        IAd ad = orderedAdBreak.getAdFromStreamPosition(position);

        if (ad != null && !mVideoContent.isLiveVideo()) {
            mAdButton.setVisibility(AdUtils.hasClickThroughUrl(ad) ? View.VISIBLE : View.GONE);
        }

        if (!mIsAdPlaying.get()) {

            final long adPlaybackPosition = mVideoPlayer.mExoplayer.getCurrentPosition();
            final IAdBreak adBreak = getAdBreakAt(breakIndex);

            // Conviva pods count from 1, so index 0 becomes pod 1.
            mConviaAdPodIndex = breakIndex + 1;

            boolean isEmptyBreak = AdUtils.isEmptyAdBreak(adBreak);
            // Empty VOD breaks never switch into ad mode; they only send their beacons and start
            // event and are marked inactive. Live breaks are always treated as real.
            if (!isEmptyBreak || mVideoContent.isLiveVideo()) {
                CrashlyticsLogger.logInfo2(String.format("[Ad Break %d] onAdBreakStarted", breakIndex));

                mIsAdPlaying.set(true);
                mVideoControlsBar.hideControls();
                mAdControlsBar.show(false);
                try {

                    // The click handler captures the position at the break's start, so a click
                    // looks up the ad at that position, not at the current one.
                    mAdButton.setOnClickListener(view -> handleAdClickThrough(adBreak, adPlaybackPosition, view));
                    if (adBreak != null) {
                        sendImpressionBeacons(adBreak, adPlaybackPosition);
                        sendAdBreakStartEvent(adBreak);

                    }
                    mVideoPlayerActivityListener.onLocalAdStarted(adBreak.getPosition().getValue(), mVideoContent.getId());
                } catch (IndexOutOfBoundsException ex) {
                    CrashlyticsLogger.logWarning(String.format("Break index (%d) provided by player does not exist in stream response for video id: %s", breakIndex, mVideoContent.getId()));
                }
            } else {
                CrashlyticsLogger.logInfo2("onEmptyAdBreak");
                final IAdBreak emptyAdBreak = getAdBreakAt(breakIndex);
                if (emptyAdBreak != null) {
                    sendImpressionBeacons(emptyAdBreak, adPlaybackPosition);
                    sendAdBreakStartEvent(emptyAdBreak);
                    MediaAnalytics.loadNielsenAdMetadata(getActivity(), emptyAdBreak.getPosition().getValue(), mVideoContent.getId());
                }
                getAdBreakAt(mCurrentAdBreakIndex).setActive(false);
            }

            // Empty breaks skip the ad bar setup, since no ad UI is shown for them.
            if (AdUtils.isEmptyAdBreak(orderedAdBreak)) {
                return;
            }

            // set the ad controls bar duration and buffered progress
            mAdControlsBar.setEndTime(breakDuration);
            mAdControlsBar.setBufferedProgress(position + breakDuration);
        }

        boolean isLiveStream = mVideoContent.isLiveVideo();
        // Live breaks go to the activity from mLiveStreamAdBreaks and the ad bar is hidden again;
        // VOD uses the stream's list.
        if (isLiveStream) {
            mVideoPlayerActivityListener.onAdBreaksUpdated(breakIndex, position, remainingBreakTimeSec, mLiveStreamAdBreaks);
            mAdControlsBar.hideControls();
        } else {
            mVideoPlayerActivityListener.onAdBreaksUpdated(breakIndex, position, remainingBreakTimeSec, mVideoStream.getAdBreaks());
        }


        // Nielsen gets the offset inside the break, sent only when its whole second changes. For
        // example, position 125400 ms in a break starting at 120.0 s gives offset 5 and a playhead
        // of 5000 ms.
        double adPlaybackPositionSec = DateTimeUtils.millisToSeconds(position);
        double adOffsetDouble = adPlaybackPositionSec - orderedAdBreak.getStartTime();
        Long adOffset = (long) adOffsetDouble;
        if (mNielsenOldPlayHeadPosition != adOffset) {
            mNielsenOldPlayHeadPosition = adOffset;
            MediaAnalytics.setNielsenPlayheadPosition(DateTimeUtils.secondsToMillis(adOffset));
        }

        // Elapsed break time; 30000 ms total with 12000 ms left gives 18000.
        mAdControlsBar.setCurrentTime(breakDuration - remainingBreakDuration);

        hideProgressBar();
        handleTimeUpdate(position, mVideoDuration);
    }




    @Override
    public final void onCuesChanged(List<Cue> cues) {
        if (cues == null) {
            return;
        }

        // Cue texts are joined only for the log; the cue list itself goes to the subtitle view
        // unchanged.
        String cueText = "";
        for (Cue cue : cues) {
            if (!cueText.isEmpty()) {
                cueText += " | ";
            }
            cueText += cue.text;
        }

        CrashlyticsLogger.logInfo2(String.format("onCaptioningChange - cues: %s", cueText));

        mSubtitles.setCues(cues);
    }

    @Override
    public final void onPlayerError(Exception exception) {
        CrashlyticsLogger.logWarning("onError: " + exception.getMessage());
        hideProgressBar();

        // Exceptions without a message fall back to toString for Conviva's error report.
        String errorMessage = exception.getMessage() == null
                ? exception.toString()
                : exception.getMessage();

        // Report the fatal error to Conviva.
        try {
            // Failures while reporting to Conviva are swallowed, so the activity is still told of
            // the error below.
            PlayerStateManager stateManager = MediaAnalytics.getPlayerStateManager();
            if (null != stateManager) {
                stateManager.sendError(exception.getMessage(), Client.ErrorSeverity.FATAL);
            }
            MediaAnalytics.reportConvivaError(errorMessage);
        } catch (Exception e) {
            // intentionally do nothing
        }

        mVideoPlayerActivityListener.onVideoPlayerError(exception.getMessage());
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidhtHeightRatio) {
        CrashlyticsLogger.logInfo2(String.format("onVideoSizeChanged(%d, %d, %d, %f)", width, height, unappliedRotationDegrees, pixelWidhtHeightRatio));
        // Display ratio from pixel size and pixel aspect; 1920 x 1080 at ratio 1 gives about
        // 1.778. A zero height falls back to 1 instead of dividing by zero.
        float aspectRatio = height == 0 ? 1 : (width * pixelWidhtHeightRatio) / height;
        mVideoFrame.setAspectRatio(aspectRatio);
    }

    @Override
    public final void onPlaybackRateChanged(long playbackRate, float timestamp) {
        CrashlyticsLogger.logInfo2(String.format("Bitrate changed %d", playbackRate));
        try {
            PlayerStateManager stateManager = MediaAnalytics.getPlayerStateManager();
            if (null != stateManager) {
                // playbackRate divided by 1000 is sent as kbps, so 4500000 gives 4500; the float
                // timestamp is truncated and sent as the frame rate.
                stateManager.setBitrateKbps((int) (playbackRate / SECOND_IN_MILLISECONDS));
                stateManager.setRenderedFrameRate((int) timestamp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //region Callbacks (Local)
    final class ErrorTimeoutRunnable implements Runnable {

        private String mError;

        public ErrorTimeoutRunnable(String error) {
            mError = error;
        }

        @Override
        public final void run() {
            if (mErrorTimeoutHandler != null) {
                handlePlaybackError(mError);
            }
        }
    }
    //endregion

    //region Protected Helper Methods

    protected final void handlePlaybackError(String message) {
        // Playback is stopped and any ad break closed before the activity hears of the error.
        pausePlayback();
        if (mVideoPlayerActivityListener != null) {
            mVideoPlayerActivityListener.onVideoPlayerError(message);
        }
    }
    //endregion

    // region Private Methods

    /**
     * Method to seek to new postion and resume playback of stream
     *
     * @param positionST stream position to seek to.
     */
    protected final void seekPlayerToPosition(long positionST) {
        CrashlyticsLogger.logInfo2(String.format("seekPlayerToPosition: %dms", positionST));
        mVideoPlayer.seek(positionST);
        mVideoPlayer.setPlayWhenReady(true);
        mVideoControlsBar.show(true);


        // The activity receives the content-time equivalent of the stream-time target, along with
        // the content duration.
        long positionCT = mVideoStream.convertStreamTimeToContentTimeInMs(positionST);
        mVideoPlayerActivityListener.onVideoPlayerSeekTo(positionCT, mVideoDurationInCT);
    }

    protected final void seekToAdBreak(final IAdBreak adBreak) {
        CrashlyticsLogger.logDebug2("Seeking to last active AdBreak");
        // Set first, so that when this break ends, onPositionChanged continues to
        // mSeekPositionInST.
        mLastActiveAdBreakPlaying = true;

        // start the ad break at requested time when seeking over it.
        long adBreakStartTime = DateTimeUtils.secondsToMillis((long) adBreak.getStartTime());
        // The start is truncated to whole seconds before conversion, so 301.8 s seeks to 301000
        // ms.
        seekPlayerToPosition(adBreakStartTime);
    }

    /**
     * Sends the ad-break-start analytics event in its live or VOD form, then a Conviva pod start.
     * For live, the pod counter is incremented here and reused by trackAdBreakStatus for the
     * matching pod end.
     */
    private void sendAdBreakStartEvent(final IAdBreak adBreak) {
        if (mVideoContent.isLiveVideo()) {
            MediaAnalytics.sendLiveEvent(
                    getActivity(),
                    getString(R.string.analytics_t_ad_break_start),
                    (LiveStream) mVideoContent,
                    mVideoPlayerViewModel.isAutoPlayed()
            );
        } else {
            MediaAnalytics.sendVideoEvent(
                    getActivity(),
                    getString(R.string.analytics_t_ad_break_start),
                    (Video) mVideoContent,
                    mVideoStream,
                    mVideoPlayer.mExoplayer.getCurrentPosition(),
                    mVideoPlayerViewModel.isAutoPlayed(),
                    mVideoPlayerViewModel.isContinuousPlay());
        }

        // Send the AD_BREAK_START event to Conviva.
        MediaAnalytics.sendAdPodStart(
                getActivity(),
                (int) (adBreak.getDuration()),
                adBreak.getPosition().getValue(),
                mVideoContent.isLiveVideo() ? ++mLiveStreamAdBreakCount : mConviaAdPodIndex
        );
    }

    /**
     * Marks the player playing, then sends the Conviva pod end for the break at
     * mCurrentAdBreakIndex, using the same pod number as at the start. Nothing is sent if that
     * index is out of range.
     */
    private void trackAdBreakStatus() {
        MediaAnalytics.setPlayerPlaying();

        final IAdBreak adBreak = getAdBreakAt(mCurrentAdBreakIndex);
        if (adBreak == null) {
            return;
        }

        // Send an AD_POD_END event to Conviva.
        MediaAnalytics.sendAdPodEnd(
                getActivity(),
                (int) adBreak.getDuration(),
                adBreak.getPosition().toString(),
                mVideoContent.isLiveVideo() ? mLiveStreamAdBreakCount : mConviaAdPodIndex
        );
    }

    private void stopAdTimer() {
        CrashlyticsLogger.logInfo2("stopAdTimer");
        hideAdControlsBar();
    }

    /**
     * Removes pending runs and nulls the handler, which also stops a run already in progress from
     * reposting itself.
     */
    private void stopProgressChangedCheck() {
        CrashlyticsLogger.logInfo2("stopProgressChangedCheck");
        if (mProgressChangedHandler != null) {
            mProgressChangedHandler.removeCallbacks(mProgressChangedRunnable);
            mProgressChangedHandler = null;
        }
        hideProgressBar();
    }

    final void showProgressBar() {
        // mProgressBar is null after onDestroyView, and the visibility check skips redundant
        // updates.
        if (mProgressBar != null && mProgressBar.getVisibility() != View.VISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void hideControlsBar() {
        CrashlyticsLogger.logDebug2("hideControlsBar");
        hideAdControlsBar();
    }

    private void hideAdControlsBar() {
        // Does nothing before onViewCreated has built the ad bar.
        if (mAdControlsBar != null) {
            mAdControlsBar.mIsAutoHide = true;
            mAdControlsBar.hideControls();
        }
    }

    //endregion

    //region Handlers

    @Override
    public final void setPlaybackEnabled(boolean isVisible) {
        // The flag goes to setVolumeMuted on both bars. During an ad, the volume change is also
        // reported to Moat with the current stream volume, or -1 without an AudioManager, and with
        // the playhead in ms narrowed to int.
        if (mVideoControlsBar != null) {
            mVideoControlsBar.setVolumeMuted(isVisible);
        }
        if (mAdControlsBar != null) {
            mAdControlsBar.setVolumeMuted(isVisible);
            if (mIsAdPlaying.get()) {
                BaseVideoPlayerActivity mainActivity = (BaseVideoPlayerActivity) getActivity();
                double currentVolumeLevel = mainActivity.getAudioManager() != null
                        ? mainActivity.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC)
                        : -1;
                int currentPlayheadPosition = Long.valueOf(mVideoPlayer.mExoplayer.getCurrentPosition()).intValue();
                MoatAdTracker.trackEventWithValue(currentPlayheadPosition, MoatAdEventType.AD_EVT_VOLUME_CHANGE, currentVolumeLevel);
            }
        }
    }

    private void handleTimeUpdate(long position, long duration) {
        // Called with stream time on every content or ad update. It first sends at most one Uplynk
        // ping. When the whole stream second changes, it reports the playhead and counts VOD
        // content seconds for video-view beacons. Finally it clears the one-shot resume and seek
        // markers.
        long positionInCT = mVideoStream.convertStreamTimeToContentTimeInMs(position);
        // millisToSeconds makes this whole seconds left, so 600000 - 540000 gives 60; the value is
        // -1 when the duration is unknown.
        long timeLeftMs = duration > 0 ? DateTimeUtils.millisToSeconds(duration - position) : -1;
        // Long division truncates before rounding, so 2999 ms gives 2.
        long playheadPositionSeconds = Math.round(position / SECOND_IN_MILLISECONDS);
        double doubleSeconds = position;
        doubleSeconds /= 1000;

        // The first update after start sends START, plus a SEEK with from-time 0 when playback
        // resumed mid-video. A seek sends SEEK from the pre-seek second. Otherwise a plain ping
        // goes out once the player reaches next_time.
        boolean mAppBootFromFreshState = mOldPlayheadPositionSeconds == -1 && mResumePositionMilliseconds == 0;
        boolean mAppBootFromSuspendedState = mOldPlayheadPositionSeconds == -1 && mResumePositionMilliseconds != 0;
        boolean mSeekActionTaken = mPositionBeforeSeek != 0;

        if (mAppBootFromFreshState) {
            sendUplynkPing(doubleSeconds, UplynkEventType.START, null);
        } else if (mAppBootFromSuspendedState) {
            sendUplynkPing(doubleSeconds, UplynkEventType.START, null);
            sendUplynkPing(doubleSeconds, UplynkEventType.SEEK, 0L);
        } else if (mSeekActionTaken) {
            long from_track = Math.round(mPositionBeforeSeek / SECOND_IN_MILLISECONDS);
            sendUplynkPing(doubleSeconds, UplynkEventType.SEEK, (from_track));
        } else if (mPingApiNextTimeInSeconds != -1 && doubleSeconds >= mPingApiNextTimeInSeconds) {
            sendUplynkPing(doubleSeconds, UplynkEventType.NULL, null);
        }

        if (mOldPlayheadPositionSeconds != playheadPositionSeconds) {
            mVideoPlayerActivityListener.onVideoPlayerPlayheadChanged(positionInCT, mVideoDurationInCT, timeLeftMs);

            double streamTimeSeconds = DateTimeUtils.millisToSeconds(position);
            double contentTimeSeconds = DateTimeUtils.millisToSeconds(positionInCT);

            if (!mVideoContent.isLiveVideo()) {
                long currentContentTimeUpdate = playheadPositionSeconds;
                long timeSincePreviousUpdate = Math.abs(currentContentTimeUpdate - mPreviousContentTimeUpdate);
                String debugMessage = String.format("TimeUpdateDelta: %s | PlayheadPositionSeconds: %s | ContentTime Progressed: %s", timeSincePreviousUpdate, currentContentTimeUpdate, mTotalContentTimeProgressed);
                CrashlyticsLogger.logInfo2(debugMessage);
                mPreviousContentTimeUpdate = currentContentTimeUpdate;

                // Only increase video-view timeline when no ad is playing and the position did not jump
                if (!mIsAdPlaying.get()) {
                    // Only one-second steps count: 40 to 41 adds 1, while a jump from 40 to 70
                    // adds nothing, and ad time never counts.
                    if (timeSincePreviousUpdate <= 1) {
                        mTotalContentTimeProgressed += timeSincePreviousUpdate;
                    }
                }
                // Totals that are keys of VIDEO_VIEW_TIMELINE send the beacon for their timeline;
                // other totals send one every 300 counted seconds, such as 600 or 900.
                boolean reachedVideoViewBeaconSection = BeaconUtility.VIDEO_VIEW_TIMELINE.containsKey(mTotalContentTimeProgressed);
                if (reachedVideoViewBeaconSection) {
                    // Match the timeline to the progressed content time
                    int timeline = BeaconUtility.getVideoViewTime(mTotalContentTimeProgressed);
                    sendVideoViewBeacons(timeline, streamTimeSeconds, contentTimeSeconds);
                } else if (mTotalContentTimeProgressed > 0 && mTotalContentTimeProgressed % 300 == 0) {
                    // Otherwise send video-view beacons every 5 minutes (300s) of progressed content
                    sendVideoViewBeacons(300, streamTimeSeconds, contentTimeSeconds);
                }
            }
        }

        // The initial-playback callback fires only on a fresh start, not on a resume.
        if (mOldPlayheadPositionSeconds == -1 && mResumePositionMilliseconds == 0) {
            mVideoPlayerActivityListener.onVideoPlayerInitialPlaybackStarted(positionInCT, mVideoDurationInCT);
        }

        mOldPlayheadPositionSeconds = playheadPositionSeconds;

        // Resume and seek markers apply to one update only, so later updates fall into the regular
        // branches.
        if (mResumePositionMilliseconds != 0) {
            mResumePositionMilliseconds = 0;
        }

        if (mPositionBeforeSeek != 0) {
            mPositionBeforeSeek = 0;
        }
    }

    private void sendVideoViewBeacons(int timeline, double streamTimeSeconds, double contentTimeSeconds) {
        // Send beacons for this stream, if all beacons have not been sent yet.
        if (!mVideoContent.isLiveVideo() && !mIsAdPlaying.get()) {

            List<IBeacon> beacons = BeaconUtility.getVideoViewBeacons(mVideoStream, timeline);
            if (beacons.isEmpty()) {
                CrashlyticsLogger.logError("No Videoview beacons present!");
            } else {
                if (mFeatures.isFreewheelEnabled()) {
                    if (BeaconUtility.addAndCheckVideoBeacons(mVideoStream, beacons)) {
                        // if the beacons were already tracked, do not send them again.
                    } else {
                        // if there is an untracked beacon, send the entire list of beacons.
                        BeaconUtility.sendBeacons(beacons);
                    }
                }
                BeaconUtility.trackSentVideoBeacons(mVideoStream, beacons);
                StreamBeaconSender.sendPrimaryBeacon(getActivity(), beacons, mVideoStream, mVideoContent, streamTimeSeconds, contentTimeSeconds);
            }
        }
    }
    //endregion

    //region BeaconCallbacks (Local)

    private void handleAdClickThrough(final IAdBreak adBreak, final long mCurrentAdPlaybackPosition, final View view) {
        // Nothing happens when no ad covers the position captured at the break's start. Otherwise
        // the first click-through beacon supplies the URL, the click-tracking beacons are sent,
        // each click beacon is recorded in analytics, and the URL opens with ACTION_VIEW.
        if (adBreak.getAdFromStreamPosition(mCurrentAdPlaybackPosition) == null) {
            return;
        }

        // there is an ad, get a beacon for it
        IAd ad = adBreak.getAdFromStreamPosition(mCurrentAdPlaybackPosition);

        // verify we have a valid ad and there is a click through beacon
        if (!AdUtils.hasClickThroughUrl(ad)) {
            CrashlyticsLogger.logWarning(String.format("Clickthrough URL for current Ad could not be obtained for stream position: %d", mCurrentAdPlaybackPosition));
            return;
        } else {
            CrashlyticsLogger.logInfo2(String.format("Ad click-through detected for ad: %d", ad.getIndexInAdBreak()));
        }

        IBeacon clickThroughBeacon = ad.getClickThroughBeacon().get(0);

        // gather the other click beacons for this ad
        List<IBeacon> beaconList = BeaconUtility.getClickBeacons(ad);

        // make sure we actually get a url to hit
        String url = clickThroughBeacon.getBeaconUrl();
        if (ad == null || url == null) {
            return;
        }

        // send and track the other click beacons, and report them to analytics
        BeaconUtility.sendBeacons(ad.getClickTrackingBeacons());
        BeaconUtility.trackSentAdBeacons(ad, beaconList);
        FragmentActivity activity = getActivity();
        if (beaconList != null && !beaconList.isEmpty()) {
            for (IBeacon beacon : beaconList) {
                BeaconContext beaconContext = new BeaconContext();
                beaconContext.beacon = beacon;
                beaconContext.videoStream = mVideoStream;
                beaconContext.ad = ad;
                beaconContext.adBreak = adBreak;
                beaconContext.currentStreamPosition = mCurrentAdPlaybackPosition;
                beaconContext.content = mVideoContent;
                MediaAnalytics.getEventManager(activity).createAdBeaconTracker().applyState(beaconContext);
            }
        }

        // with the single url elements sent, perform the main click through action
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    private void sendImpressionBeacons(IAdBreak adBreak, long position) {
        // Only VOD breaks send impressions. A list already fully tracked for this break is
        // skipped. Otherwise the list is sent over the network when Freewheel is enabled,
        // recorded, and each beacon is applied as an AdBreakBeacon event with the event manager's
        // queue and attributes.
        if (mVideoContent.isLiveVideo()) return;
        boolean hasBeaconData = adBreak.getImpressionBeacons() != null;
        if (hasBeaconData) {

            List<IBeacon> beaconsToSend = adBreak.getImpressionBeacons();
            if (beaconsToSend.isEmpty()) return;

            if (BeaconUtility.addAndCheckAdBeacons(adBreak, beaconsToSend)) {
                // if the beacons were already tracked, do not send them again.
                return;
            }

            // if there is an untracked beacon, send the entire list of beacons.
            if (mFeatures.isFreewheelEnabled()) {
                BeaconUtility.sendBeacons(beaconsToSend);
            }

            BeaconUtility.trackSentAdBeacons(adBreak, beaconsToSend);
            FragmentActivity activity = getActivity();
            double streamPosition = position;
            if (beaconsToSend != null && !beaconsToSend.isEmpty()) {
                for (IBeacon beacon : beaconsToSend) {
                    BeaconContext beaconContext = new BeaconContext();
                    beaconContext.beacon = beacon;
                    beaconContext.videoStream = mVideoStream;
                    beaconContext.adBreak = adBreak;
                    beaconContext.currentStreamPosition = streamPosition;
                    beaconContext.content = mVideoContent;
                    EventManager eventManager = MediaAnalytics.getEventManager(activity);
                    AdBreakBeacon adBreakBeacon = new AdBreakBeacon(eventManager.eventsQueue);
                    adBreakBeacon.clientAttributes = eventManager.clientAttributes;
                    adBreakBeacon.productAttributes = eventManager.productAttributes;
                    adBreakBeacon.applyState(beaconContext);
                }
            }
        }
    }

    private void sendUplynkPing(double playerTime, UplynkEventType eventType, Long seekPos) {

        final String pingUrl;
        try {
            // Streams without Uplynk vendor attributes throw here, and the ping is skipped.
            pingUrl = mVideoStream.getVendorAttributes().getUpLynk().getPingUrl();
        } catch (NullPointerException e) {
            CrashlyticsLogger.logWarning(String.format("Unable to access pingUrl due to nonexistent stream attribute: %s", e.getMessage()));
            return;
        }


        boolean hasTypeEvent = !eventType.equals(UplynkEventType.NULL);
        boolean hasStartEvent = eventType.equals(UplynkEventType.START);
        boolean hasSeekTime = seekPos != null;

        // The ping URL is an RFC 6570 URI template, where a null value leaves its variable out. So
        // ev is dropped for plain pings, ft is sent only for seeks, and START always reports
        // player time 0.0.
        String url = com.damnhandy.uri.template.UriTemplate.fromTemplate(pingUrl)
                .set("ev", hasTypeEvent ? eventType.getValue() : null)
                .set("playerTime", String.valueOf(hasStartEvent ? 0.0 : playerTime))
                .set("ft", hasSeekTime ? seekPos.toString() : null)
                .expand();

        CrashlyticsLogger.logInfo2(String.format("Sending Ping API request to: %s", url));
        RequestManager.getInstance().addRequest(ApiRequests.createJsonRequest(url, new Response.Listener() {
            @Override
            public final void onResponse(Object response) {

                JSONObject obj = (JSONObject) response;
                if (obj.has("error")) {
                    CrashlyticsLogger.logWarning(String.format("Error sending Ping API request: %s", obj.optString("error")));
                    return;
                }

                // ensure the JSON has a next_time element
                if (!obj.has("next_time")) {
                    CrashlyticsLogger.logWarning("Error with Ping API response - nonexistent next_time");
                    return;
                }
                // next_time becomes the stream second for the next plain ping, checked in
                // handleTimeUpdate.
                mPingApiNextTimeInSeconds = obj.optDouble("next_time");

                // for live streams, ping again 3 seconds from now when no next time is given; in
                // stream time, as handleTimeUpdate compares it
                if (mPingApiNextTimeInSeconds == -1 && mVideoContent.isLiveVideo() && mVideoPlayer != null) {
                    mPingApiNextTimeInSeconds = TimeUnit.MILLISECONDS.toSeconds(mVideoPlayer.mExoplayer.getCurrentPosition()) + TimeUnit.SECONDS.toSeconds(3);
                }

                // Live responses may carry ad breaks. Each one is parsed with Gson into a map to
                // build an AdBreak, and matched to a known break by exact start time.
                if (mVideoContent.isLiveVideo() && obj.has("ads")) {
                    JSONObject ads;
                    try {
                        ads = obj.getJSONObject("ads");
                        if (ads != null) {
                            JSONArray breaksArr = ads.getJSONArray("breaks");
                            if (breaksArr != null) {
                                // Register each ad break reported for the live stream
                                for (int i = 0; i < breaksArr.length(); i++) {
                                    String adBreakString = breaksArr.get(i).toString();

                                    // Convert the break data into an AdBreak
                                    Map<String, Object> adBreakData = new Gson().fromJson(adBreakString, Map.class);
                                    AdBreak adBreak = new AdBreak(adBreakData);

                                    boolean isNewAdBreak = true;
                                    boolean hasNewEndOffset = false;

                                    for (IAdBreak active : mLiveStreamAdBreaks) {
                                        if (active.getStartTime() == adBreak.getStartTime()) {
                                            hasNewEndOffset = adBreak.getBreakEnd() != null;
                                            isNewAdBreak = false;
                                            break;
                                        }
                                    }

                                    long startTime = Math.round(adBreak.getStartTime() * SECOND_IN_MILLISECONDS);
                                    long duration = Math.round(adBreak.getDuration() * SECOND_IN_MILLISECONDS);

                                    // A known break that now has a break end refreshes the
                                    // player's entry with the same start ms; a new break is added
                                    // to both lists.
                                    if (hasNewEndOffset && mVideoPlayer != null && mVideoPlayer.mAdBreaks != null) {
                                        ExoPlayerWrapper.AdBreak2 updatedAdBreak = new ExoPlayerWrapper.AdBreak2(startTime, duration);
                                        for (ExoPlayerWrapper.AdBreak2 playerAdBreak : mVideoPlayer.mAdBreaks) {
                                            if (playerAdBreak.startTime == updatedAdBreak.startTime) {
                                                playerAdBreak.endTime = updatedAdBreak.endTime;
                                            }
                                        }
                                    }

                                    if (isNewAdBreak) {
                                        mLiveStreamAdBreaks.add(adBreak);
                                        if (mVideoPlayer != null) {
                                            ExoPlayerWrapper.AdBreak2 newAdBreak = new ExoPlayerWrapper.AdBreak2(startTime, duration);
                                            if (mVideoPlayer.mAdBreaks != null) {
                                                mVideoPlayer.mAdBreaks.add(newAdBreak);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null) {
                    CrashlyticsLogger.logWarning(String.format("Error sending Ping API request...code (%d), response: %s", error.networkResponse.statusCode, error.networkResponse.toString()));
                } else {
                    CrashlyticsLogger.logWarning(String.format("Error sending Ping API request - %s", error.getMessage()));
                }
            }
        }));
        // Cleared right after queueing, so no plain ping repeats until a response sets a new
        // next_time. After a failed request, plain pings stay off until a START or SEEK ping gets
        // a reply.
        mPingApiNextTimeInSeconds = -1;
    }
    //endregion

    //region Player Helpers
    private void startProgressChangedCheck() {
        // Stops any running check first, so only one runnable loops. It resets the last position
        // to -1 so the first run never counts as a stall, and posts the first run at once on a
        // Handler for the calling thread's looper.
        CrashlyticsLogger.logInfo2("startProgressChangedCheck");
        stopProgressChangedCheck();
        mProgressChangedLastCheckTime = -1;
        mProgressChangedRunnable = new ProgressChangedRunnable(this);
        mProgressChangedHandler = new Handler();
        mProgressChangedHandler.post(mProgressChangedRunnable);
    }

    private void initAdMarkers(long duration) {
        CrashlyticsLogger.logInfo2("initAdMarkers");
        // Markers are fractions of the content duration: a break at content second 300 in a 1200 s
        // video sits at 0.25. Values above 1 are clamped, and zero-length breaks get no marker.
        float mediaDurationInSeconds = (float) duration / SECOND_IN_MILLISECONDS;
        List<IAdBreak> adBreaks = mVideoStream.getAdBreaks();
        if (mVideoStream != null && !adBreaks.isEmpty()
                && duration != 0) {
            List<Float> mPlaceMarks = new ArrayList<>();
            for (int i = 0; i < adBreaks.size(); i++) {
                float markerOffset = 0;
                IAdBreak adMarker = adBreaks.get(i);
                Double startTime = adMarker.getStartTime();
                markerOffset = mVideoStream.convertStreamTimeToContentTime(startTime).floatValue()
                        / mediaDurationInSeconds;
                if (markerOffset > 1) {
                    markerOffset = 1;
                }
                if (adMarker.getDuration() > 0) {
                    mPlaceMarks.add(markerOffset);
                }
            }
            mVideoControlsBar.mSeekBar.setMarkers(mPlaceMarks);
        }
    }

    //endregion

    //region Valid Ad call override

    // The local player counts as active, so the host stops it before finishing.
    @Override
    public final boolean isPlaybackActive() {
        return true;
    }
    //endregion
}
