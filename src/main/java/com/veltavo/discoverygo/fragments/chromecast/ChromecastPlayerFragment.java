/*
 * Drives the on-screen UI for a video that plays on a Cast receiver rather than on the device.
 * newInstance packs the content and stream into arguments that onCreate reads back. onViewCreated
 * configures the controls, registers a cast consumer and asks the receiver to load the video
 * unless it already plays it. The consumer's status callbacks move the screen between idle,
 * playing, paused and loading, tracked in mCurrentPlayerState so each state's UI work runs once
 * per change. A once-per-second sync timer pushes the remote position to the controls and the host
 * activity, and receiver data messages flip an ad flag that hides the controls and suppresses
 * playhead reports.
 */
package com.veltavo.discoverygo.fragments.chromecast;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.activities.videoplayer.BaseVideoPlayerActivity;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.chromecast.DiscoveryCastManager;
import com.veltavo.discoverygo.chromecast.models.CustomChannelData;
import com.veltavo.discoverygo.chromecast.models.CustomMessageData;
import com.veltavo.discoverygo.controls.views.VideoControls;
import com.veltavo.discoverygo.fragments.videoplayer.base.FragmentHost;
import com.veltavo.discoverygo.interfaces.activities.videoplayer.VideoPlayerActivityListener;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class ChromecastPlayerFragment extends Fragment implements FragmentHost
{
    /**
     * Only this track ID counts as closed captions: the status handler marks captions on when this
     * ID is among the receiver's active track IDs, and off otherwise.
     */
    public static final long CLOSED_CAPTION_MEDIA_TRACK_ID = 1L;

    /**
     * One second is added to the displayed time, but only on the branch where the position is over
     * 1000 ms and remainingSeconds is over 1. Otherwise the raw position is shown.
     */
    private static final long SENDER_TIMER_CORRECTION_VALUE = TimeUnit.SECONDS.toMillis(1L);

    String TAG = CrashlyticsLogger.getTag(getClass());

    private VideoStream mVideoStream;
    private IVideoPlayerViewModel mVideoPlayerViewModel;
    private IVideoContentModel mVideoContent;
    /**
     * Content-time duration in ms, filled once by showPlayingState. 0 means not yet known; while
     * it is not above 0 the sync tick reports remainingSeconds as -1.
     */
    private long mVideoDurationInCT;
    private Handler mSyncTimerHandler;
    /**
     * Sync tick posted by startSyncTimer. Each connected pass reads the remote position, updates
     * the controls, fetches artwork if none is set yet, reports the playhead to the host and sends
     * the is-playing-content message. It reposts itself one second later while mSyncTimerHandler
     * is non-null, so stopSyncTimer ends the loop by removing pending posts and nulling the
     * handler.
     */
    private Runnable mSyncTimerRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (DiscoveryCastManager.getInstance().isConnected())
            {
                try
                {
                    final long currentLocalPlaybackMilis =                  getPlaybackPosition();
                    final long durationMilis =                              mVideoDurationInCT;
                    // Uses a second call to getPlaybackPosition rather than
                    // currentLocalPlaybackMilis, so the two values can come from separate reads of
                    // the remote position.
                    final long remainingSeconds =                           (mVideoDurationInCT > 0) ? DateTimeUtils.millisToSeconds(mVideoDurationInCT - getPlaybackPosition()) : -1L;

                    if (currentLocalPlaybackMilis > 0 && durationMilis > 0)
                    {
                        // Logs only when the position's whole-second value is a multiple of five,
                        // which keeps the log to about one line in five ticks.
                        if (DateTimeUtils.millisToSeconds(currentLocalPlaybackMilis) % 5 == 0)
                        {
                            CrashlyticsLogger.logInfo2(String.format("runSyncTimer(%d, %d, %d)", currentLocalPlaybackMilis, durationMilis, remainingSeconds));
                        }
                    }

                    if(mControlsBar != null)
                    {
                        // TimeUnit.MILLISECONDS.toSeconds(1000) is 1. For example, position 4200
                        // ms with 30 s remaining is shown as 5200 ms, while position 800 ms is
                        // shown unchanged.
                        mControlsBar.setCurrentTime((currentLocalPlaybackMilis > 1000 && remainingSeconds > TimeUnit.MILLISECONDS.toSeconds(1000)) ? currentLocalPlaybackMilis + SENDER_TIMER_CORRECTION_VALUE : currentLocalPlaybackMilis);
                        mControlsBar.setEndTime(durationMilis);
                    }

                    // mCurrentImageUrl stays null until an image URL is found, so each tick
                    // retries the artwork lookup until the receiver's metadata supplies one.
                    if(mCurrentImageUrl == null)
                    {
                        updateCurrentImage();
                    }

                    // With 0 s remaining, the playhead is reported only after the receiver has
                    // gone idle with reason finished. With an unknown duration (-1), or while an
                    // ad plays, nothing is reported.
                    boolean isPlaybackFinished = remainingSeconds == 0 && mIsVideoPlaybackFinished.get();
                    if(!mIsAdPlaying.get() && (remainingSeconds > 0 || isPlaybackFinished))
                    {
                        mVideoPlayerActivityListener.onVideoPlayerPlayheadChanged(currentLocalPlaybackMilis, durationMilis, remainingSeconds);
                    }
                    else if(mIsAdPlaying.get())
                    {
                        // Do nothing
                    }
                    // Sent on every connected tick, whether or not an ad is playing.
                    DiscoveryCastManager.getInstance().sendDataMessage(mIsPlayingContentCustomChannelJson);
                }
                catch (Exception e)
                {
                    // A failure anywhere in the tick is recorded and swallowed, so the
                    // rescheduling below still runs.
                    CrashlyticsLogger.recordException(e);
                }
            }

            if (mSyncTimerHandler != null)
            {
                mSyncTimerHandler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
            }
        }
    };

    VideoCastConsumer mVideoCastConsumer;
    protected VideoPlayerActivityListener mVideoPlayerActivityListener;

    View mChromecastInfoContainer;
    ProgressBar mProgressBar;
    VideoControls mControlsBar;
    TextView mChromecastStatusTextView;

    private View mBackgroundImageContainer;
    private ImageView mBackgroundImage;
    private View mNetworkImageContainer;
    private ImageView mNetworkImage;
    private LinearLayout mChromecastStatusContainer;
    private TextView mCastingOnTextView;

    private String mCurrentImageUrl;

    /**
     * Bound to the main looper; used to move receiver status callbacks onto the UI thread before
     * they touch views.
     */
    Handler mUiHandler = new Handler(Looper.getMainLooper());

    /**
     * Set only from receiver data messages: true while the receiver reports it is not playing
     * content. It is read by the sync tick, the touch listener and the message handler.
     */
    AtomicBoolean mIsAdPlaying = new AtomicBoolean(false);
    /**
     * Set to true only when the receiver goes idle with reason finished; it lets the sync tick
     * send a final report at 0 s remaining.
     */
    AtomicBoolean mIsVideoPlaybackFinished = new AtomicBoolean(false);

    /**
     * Last UI state applied, as a MediaStatus player-state constant, starting at the int default
     * 0. The show*State methods and the paused and loading branches compare against it so that
     * repeated identical statuses don't redo the view work.
     */
    int mCurrentPlayerState;

    /**
     * Built once and reused by every sync tick.
     */
    private final String mIsPlayingContentCustomChannelJson = new CustomChannelData(CustomChannelData.CustomChannelType.IS_PLAYING_CONTENT).toString();

    /**
     * Stores both models under the keys that onCreate reads back. Both must be Parcelable for
     * putParcelable.
     */
    public static ChromecastPlayerFragment newInstance(IVideoContentModel video, VideoStream videoStream)
    {
        ChromecastPlayerFragment fragment = new ChromecastPlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable("video_content", video);
        args.putParcelable("video_stream", videoStream);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The host activity must implement VideoPlayerActivityListener. A failed cast is rethrown with
     * a message naming the activity.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            mVideoPlayerActivityListener = (VideoPlayerActivityListener)activity;
        }
        catch (ClassCastException cce)
        {
            throw new ClassCastException(activity.toString() + " must implement IVideoPlayerActivityListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        CrashlyticsLogger.logDebug2("onCreate");

        super.onCreate(savedInstanceState);

        // Reads the keys written by newInstance. setContent can later replace both values.
        Bundle args = getArguments();
        mVideoContent =         args.getParcelable("video_content");
        mVideoStream =          args.getParcelable("video_stream");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        CrashlyticsLogger.logDebug2("onCreateView");

        View view = inflater.inflate(R.layout.fragment_video_player_chromecast, container, false);

        View controlsBarContainer = view.findViewById(R.id.controlsbar_container);
        // Controls are built only if the layout has this container. onViewCreated then uses
        // mControlsBar without a null check, so the layout must include it.
        if (controlsBarContainer != null)
        {
            mControlsBar = new VideoControls(controlsBarContainer, new VideoControls.ControlsListener()
            {
                // The controls' own paused flag decides whether the receiver is sent pause or
                // play.
                @Override public void onPlayPauseClicked(boolean paused, long currentVideoTime)
                {
                    if(paused)
                    {
                        DiscoveryCastManager.getInstance().pause();
                    }
                    else
                    {
                        DiscoveryCastManager.getInstance().play();
                    }
                }

                @Override public void onVolumeClicked()
                {
                    DiscoveryCastManager.getInstance().showVolumeControls(getActivity());
                }

                @Override public void onClosedCaptionToggled(boolean captionsEnabled)
                {
                    if (mVideoCastConsumer != null)
                    {
                        mVideoCastConsumer.onTextTrackEnabledChanged(!captionsEnabled);
                    }
                    DiscoveryCastManager.getInstance().toggleClosedCaptions(captionsEnabled);
                }

                // Pauses the receiver and stops the sync timer so ticks do not overwrite the seek
                // bar while the user drags, then hides the controls.
                @Override public void onSeekStarted()
                {
                    DiscoveryCastManager.getInstance().pause();
                    stopSyncTimer();
                    setControlsEnabled(false);
                }

                // The seek is sent only when the receiver reports loaded media. Otherwise the
                // timer stays stopped and the controls stay hidden until something restarts them,
                // such as onResume or a reconnect. progress is cast to int milliseconds.
                @Override public void onSeekCompleted(long progress, final long duration)
                {
                    final MediaStatus mediaStatus = DiscoveryCastManager.getInstance().getMediaStatus();
                    if(mediaStatus != null && mediaStatus.getMediaInfo() != null)
                    {
                        CrashlyticsLogger.logDebug2(String.format("onStopSeeking(%d, %d)", progress,
                            duration));
                        DiscoveryCastManager.getInstance().seek((int)progress);
                        DiscoveryCastManager.getInstance().play();
                        startSyncTimer();
                        setControlsEnabled(true);
                    }
                }

                @Override public void onControlsShown()
                {
                    mVideoPlayerActivityListener.onVideoPlayerControlsShown();
                }

                @Override public void onControlsHidden()
                {
                    mVideoPlayerActivityListener.onVideoPlayerControlsHidden();
                }
            });
        }

        mProgressBar = (ProgressBar)view.findViewById(R.id.custom_progressbar);

        mChromecastInfoContainer = view.findViewById(R.id.chromecast_info_container);
        mBackgroundImageContainer = view.findViewById(R.id.chromecast_background_image_container);
        mBackgroundImage = (ImageView)view.findViewById(R.id.chromecast_background_image);
        mNetworkImageContainer = view.findViewById(R.id.chromecast_network_image_container);
        mNetworkImage = (ImageView)view.findViewById(R.id.chromecast_network_image);
        mChromecastStatusContainer = (LinearLayout)view.findViewById(R.id.chromecast_status_container);
        mChromecastStatusTextView = (TextView)view.findViewById(R.id.chromecast_status);

        mCastingOnTextView = (TextView)view.findViewById(R.id.casting_on);
        mCastingOnTextView.setText(DiscoveryCastManager.getInstance().getDeviceName());
        // Tints the left compound drawable, which must exist in the layout, because index 0 is
        // read without a null check.
        mCastingOnTextView.getCompoundDrawables()[0].setColorFilter(new PorterDuffColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.MULTIPLY));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        CrashlyticsLogger.logDebug2("onViewCreated");

        // For live content, play, seek and time displays are turned off, the network logo replaces
        // the background art, and the status text aligns to the start.
        mControlsBar.setPlayButtonVisible(!mVideoContent.isLiveVideo());
        mControlsBar.setSeekBarEnabled(!mVideoContent.isLiveVideo());
        mControlsBar.setCurrentTimeVisible(!mVideoContent.isLiveVideo());
        mControlsBar.setEndTimeVisible(!mVideoContent.isLiveVideo());

        mBackgroundImageContainer.setVisibility(mVideoContent.isLiveVideo() ? View.GONE : View.VISIBLE);
        mNetworkImageContainer.setVisibility(mVideoContent.isLiveVideo()  ? View.VISIBLE : View.GONE);
        mChromecastStatusContainer.setGravity(mVideoContent.isLiveVideo() ? Gravity.START : Gravity.CENTER_HORIZONTAL);

        // The consumer is registered before the load request below, so status updates caused by
        // the load reach it.
        initVideoCastConsumer();

        if (DiscoveryCastManager.getInstance().isConnected())
        {
            // Asks for a fresh status and shows the idle screen until that status arrives.
            DiscoveryCastManager.getInstance().requestStatus();
            showIdleState();
        }

        // Clears the artwork and leaves mCurrentImageUrl null, so the sync tick will look for an
        // image URL.
        setCurrentImage(null);

        // The load is skipped when the receiver already plays this content, and only the UI is put
        // into the playing state.
        if (!DiscoveryCastManager.getInstance().isCurrentlyPlaying(mVideoContent))
        {
            CrashlyticsLogger.logInfo2("Requesting receiver to load video");
            DiscoveryCastManager.getInstance().loadVideo(mVideoStream, mVideoContent);
        }
        else
        {
            CrashlyticsLogger.logInfo2("Video is already playing on the receiver, resuming UI only");
            showPlayingState();
        }

        view.setOnTouchListener(new View.OnTouchListener()
        {
            // On each touch-down, an ad hides the controls, unpaused media toggles them, and a
            // paused receiver leaves them as they are. Returning false leaves the event
            // unconsumed, so only the down event of each gesture reaches this listener.
            @Override public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    if(mIsAdPlaying.get())
                    {
                        setControlsEnabled(false);
                    }
                    else if ( !(DiscoveryCastManager.getInstance().isRemoteMediaPaused()))
                    {
                        if(mControlsBar != null)
                        {
                            mControlsBar.toggleControls();
                        }
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onPause()
    {
        CrashlyticsLogger.logDebug2("onPause");

        // The timer stops on every pause. The comScore session is ended only if the remote media
        // is currently playing.
        stopSyncTimer();

        if (DiscoveryCastManager.getInstance().isRemoteMediaPlaying())
        {
            MediaAnalytics.stopComScoreSession();
        }

        super.onPause();
    }


    @Override public void onResume()
    {
        CrashlyticsLogger.logDebug2("onResume");

        if(getActivity() instanceof BaseVideoPlayerActivity)
        {
            // While casting, the screen is no longer kept awake, because the video renders on the
            // receiver.
            if(DiscoveryCastManager.getInstance().isCasting())
            {
                ((BaseVideoPlayerActivity)getActivity()).setKeepScreenOn(false);
            }
        }

        // Restarted on every resume. startSyncTimer stops any earlier loop first, so ticks never
        // run twice over.
        startSyncTimer();
        MediaAnalytics.initConvivaClient(getActivity());
        super.onResume();
    }

    @Override
    public void onDestroyView()
    {
        CrashlyticsLogger.logDebug2("onDestroyView");

        // The timer and the consumer are detached before the controls are released and the view
        // references are nulled, so later ticks or callbacks do not reach the released views.
        stopSyncTimer();
        if (mVideoCastConsumer != null)
        {
            DiscoveryCastManager.getInstance().removeVideoCastConsumer(mVideoCastConsumer);
        }

        if(mControlsBar != null)
        {
            mControlsBar.release();
        }

        mBackgroundImage = null;
        mNetworkImage = null;
        mChromecastStatusTextView = null;
        mCastingOnTextView = null;

        super.onDestroyView();
    }

    @Override
    public final boolean isPlaybackActive()
    {
        // Reports no local playback whatever the remote state is.
        return false;
    }

    @Override
    public final void setContent(IVideoContentModel video, VideoStream videoStream, IVideoPlayerViewModel videoViewModel)
    {
        mVideoContent =                     video;
        mVideoStream =                      videoStream;
        mVideoPlayerViewModel =             videoViewModel;
    }

    @Override
    public final void pauseControls()
    {
        // Pauses the receiver and ends only the comScore session. pausePlayback instead stops the
        // receiver and also ends the Nielsen session.
        MediaAnalytics.stopComScoreSession();
        DiscoveryCastManager.getInstance().pause();
    }

    @Override
    public final void pausePlayback()
    {
        MediaAnalytics.stopComScoreSession();
        MediaAnalytics.endNielsenSession();
        DiscoveryCastManager.getInstance().stop();
    }

    @Override
    public final void resumeControls()
    {
        // Resumes by seeking the receiver to its current position, cast to int ms, and playing.
        DiscoveryCastManager.getInstance().seekAndPlay((int)getPlaybackPosition());
    }

    @Override
    public final void setPlaybackEnabled(boolean muted)
    {
        if (mControlsBar != null)
        {
            mControlsBar.setVolumeMuted(muted);
        }
    }

    @Override
    public final long getPlaybackPosition()
    {
        try
        {
            // Negative positions are clamped to 0, and any exception also yields 0, so callers see
            // 0 both at the start and when the position can't be read.
            return Math.max(0, DiscoveryCastManager.getInstance().getCurrentMediaPosition());
        }
        catch (Exception e)
        {
            CrashlyticsLogger.recordException(e);
            return 0;
        }
    }

    @Override
    public final void setControlsEnabled(boolean enabled)
    {
        if (mControlsBar != null)
        {
            // enabled maps directly to showing or hiding the controls bar.
            mControlsBar.show(enabled);
        }
    }

    final void hideControlsBar()
    {
        if(mControlsBar != null)
        {
            mControlsBar.hideControls();
        }
    }

    final void showCastingInfo()
    {
        if(mChromecastInfoContainer != null)
        {
            mChromecastInfoContainer.setVisibility(View.VISIBLE);
        }

        if(mProgressBar != null)
        {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void initVideoCastConsumer()
    {
        CrashlyticsLogger.logDebug2("initVideoCastConsumer");

        // The consumer turns cast events into UI changes. Connect and disconnect start and stop
        // the timer, and volume and caption events update the controls. Data messages track ads,
        // and status updates drive the state screens.
        mVideoCastConsumer = new VideoCastConsumerImpl()
        {
            @Override public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched)
            {
                startSyncTimer();
                MediaAnalytics.sendDataLayerEvent(getActivity(), getString(R.string.analytics_t_remote_connected));
            }

            @Override public void onDisconnected()
            {
                super.onDisconnected();
                stopSyncTimer();
                MediaAnalytics.sendDataLayerEvent(getActivity(), getString(R.string.analytics_t_remote_disconnected));
            }

            @Override public void onVolumeChanged(double volume, boolean isMuted)
            {
                if(mControlsBar != null)
                {
                    // A volume of 0 is shown as muted, the same as an explicit mute.
                    mControlsBar.setVolumeMuted(isMuted || volume == 0);
                }
            }

            @Override public void onTextTrackEnabledChanged(boolean enabled)
            {
                CrashlyticsLogger.logDebug2(String.format("onTextTrackEnabledChanged(%s)", enabled));
                super.onTextTrackEnabledChanged(enabled);

                if (mControlsBar != null)
                {
                    mControlsBar.setClosedCaptionEnabled(enabled);
                }
            }

            @Override public void onRemoteMediaPlayerMetadataUpdated()
            {
                // New remote metadata replaces the artwork with the widest image it lists.
                updateCurrentImage();
            }

            @Override
            public void onMediaLoadResult(int statusCode)
            {
                CrashlyticsLogger.logError(String.format("onMediaLoadResult(%d)", statusCode));
                super.onMediaLoadResult(statusCode);
            }

            @Override
            public void onDataMessageReceived(String message)
            {
                try
                {
                    // Parsing failures land in the catch below, and the message is then ignored.
                    CustomMessageData customMessageData = CustomMessageData.createFromJsonString(message);

                    CrashlyticsLogger.logError(String.format("onDataMessageReceived(%s) - Type: %s", message, customMessageData.getType()));

                    // The ad flag changes only when the message disagrees with it. For example,
                    // with the flag false and isPlayingContent false, the flag becomes true and
                    // onChromecastAdStarted fires. A repeat of the same message changes nothing,
                    // so the host hears one start and one end per ad.
                    if((!mIsAdPlaying.get() && !customMessageData.getIsPlayingContent()) || (mIsAdPlaying.get() && customMessageData.getIsPlayingContent()))
                    {
                        boolean isAdPlaying = !customMessageData.getIsPlayingContent();
                        CrashlyticsLogger.logError(String.format("setIsAdPlaying(%s)", String.valueOf(isAdPlaying)));
                        mIsAdPlaying.set(isAdPlaying);

                        if(mIsAdPlaying.get())
                        {
                            mVideoPlayerActivityListener.onChromecastAdStarted();
                        }
                        else
                        {
                            mVideoPlayerActivityListener.onChromecastAdEnded();
                        }

                        if (mControlsBar != null)
                        {
                            // Hide the controls while an ad is playing
                            boolean showControls = !mIsAdPlaying.get();
                            if (mControlsBar.mRootView != null)
                            {
                                // Each direct child of the controls root is set to GONE during an
                                // ad and back to VISIBLE when content resumes, in addition to
                                // hiding or showing the bar.
                                for (int i = 0; i < mControlsBar.mRootView.getChildCount(); i++)
                                {
                                    mControlsBar.mRootView.getChildAt(i).setVisibility(showControls ? View.VISIBLE : View.GONE);
                                }
                            }
                            setControlsEnabled(!mIsAdPlaying.get());
                        }
                    }

                    if(customMessageData.getType() != null)
                    {
                        switch (customMessageData.getType())
                        {
                            case "adstart":
                            {
                                break;
                            }
                            case "adend":
                            {
                                break;
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Malformed messages are recorded and dropped without changing any state.
                    CrashlyticsLogger.recordException(e);
                }
            }

            @Override
            public void onRemoteMediaPlayerStatusUpdated()
            {
                // Status updates are handled on the main thread, because the handler changes views
                // and reads fragment state.
                mUiHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        String log = "";
                        final MediaStatus mediaStatus = DiscoveryCastManager.getInstance().getMediaStatus();
                        if (mediaStatus != null)
                        {
                            if (mVideoCastConsumer != null)
                            {
                                boolean textEnabled = false;
                                // Captions count as on only if the active track IDs include
                                // CLOSED_CAPTION_MEDIA_TRACK_ID. A null or empty array means off.
                                // The result goes through the consumer's own callback, so the
                                // controls' caption state follows.
                                if (mediaStatus.getActiveTrackIds() != null && mediaStatus.getActiveTrackIds().length > 0)
                                {
                                    long[] trackIDs = mediaStatus.getActiveTrackIds();
                                    for (long trackID : trackIDs)
                                    {
                                        if (trackID == CLOSED_CAPTION_MEDIA_TRACK_ID)
                                        {
                                            textEnabled = true;
                                            break;
                                        }
                                    }
                                }

                                mVideoCastConsumer.onTextTrackEnabledChanged(textEnabled);
                            }

                            switch (mediaStatus.getPlayerState())
                            {
                                case MediaStatus.PLAYER_STATE_IDLE:
                                    showIdleState();

                                    // An idle status with reason finished marks playback finished
                                    // and notifies the host of completion. Other idle reasons only
                                    // show the idle screen.
                                    if (mediaStatus.getIdleReason() == MediaStatus.IDLE_REASON_FINISHED)
                                    {
                                        mIsVideoPlaybackFinished.set(true);
                                        mVideoPlayerActivityListener.onVideoPlayerCompleted();
                                    }

                                    log = "IDLE";
                                    break;

                                // Buffering falls through to the playing case, so both show the
                                // playing screen. The log records BUFFERED because log is already
                                // non-empty.
                                case MediaStatus.PLAYER_STATE_BUFFERING:
                                    log = "BUFFERED";
                                    // no break
                                case MediaStatus.PLAYER_STATE_PLAYING:
                                    if(log.isEmpty())
                                    {
                                        log = "PLAYING";
                                    }
                                    showPlayingState();
                                    break;
                                case MediaStatus.PLAYER_STATE_PAUSED:
                                    log = "PAUSED";

                                    // The paused UI is applied only on entry into the paused
                                    // state, and the controls stay hidden while paused.
                                    if(mCurrentPlayerState != MediaStatus.PLAYER_STATE_PAUSED)
                                    {
                                        CrashlyticsLogger.logDebug2("updatePlayerStateToPaused");
                                        mCurrentPlayerState = MediaStatus.PLAYER_STATE_PAUSED;

                                        if(mChromecastStatusTextView != null)
                                        {
                                            mChromecastStatusTextView.setText(getString(R.string.cast_paused_on));
                                        }

                                        showCastingInfo();
                                        setControlsEnabled(false);
                                    }
                                    break;

                                default:
                                    // Any other player state shows the loading spinner, hides the
                                    // info panel and the controls, and records the state as
                                    // PLAYER_STATE_UNKNOWN, once per entry.
                                    log = String.valueOf(mediaStatus.getPlayerState());

                                    if(mCurrentPlayerState != MediaStatus.PLAYER_STATE_UNKNOWN)
                                    {
                                        CrashlyticsLogger.logDebug2("updatePlayerStateToLoading");
                                        mCurrentPlayerState = MediaStatus.PLAYER_STATE_UNKNOWN;
                                        CrashlyticsLogger.logDebug2("updatePlayerStateToLoading");

                                        if(mChromecastInfoContainer != null)
                                        {
                                            mChromecastInfoContainer.setVisibility(View.GONE);
                                        }

                                        if(mProgressBar != null)
                                        {
                                            mProgressBar.setVisibility(View.VISIBLE);
                                        }

                                        hideControlsBar();
                                    }
                                    break;
                            }

                            CrashlyticsLogger.logError(String.format("onRemoteMediaPlayerStatusUpdated(%s)", log));
                        }
                        else
                        {
                            // A missing status gets the same loading UI as an unrecognised player
                            // state.
                            if(mCurrentPlayerState != MediaStatus.PLAYER_STATE_UNKNOWN)
                            {
                                CrashlyticsLogger.logDebug2("updatePlayerStateToLoading");
                                mCurrentPlayerState = MediaStatus.PLAYER_STATE_UNKNOWN;
                                CrashlyticsLogger.logDebug2("updatePlayerStateToLoading");

                                if(mChromecastInfoContainer != null)
                                {
                                    mChromecastInfoContainer.setVisibility(View.GONE);
                                }

                                if(mProgressBar != null)
                                {
                                    mProgressBar.setVisibility(View.VISIBLE);
                                }

                                hideControlsBar();
                            }
                        }
                    }
                });
            }
        };
        DiscoveryCastManager.getInstance().addVideoCastConsumer(mVideoCastConsumer);
    }

    final void updateCurrentImage()
    {
        // Locks the fragment, the same monitor that the synchronized setCurrentImage uses, so
        // lookups and image updates do not interleave. The widest image wins, and on equal widths
        // the first one is kept. The result is null if there is no media info, metadata, image or
        // URL.
        synchronized (this)
        {
            String imageUrl = null;
            MediaInfo info = DiscoveryCastManager.getInstance().getRemoteMediaInformation();
            if (info != null && info.getMetadata() != null)
            {
                if (info.getMetadata().hasImages())
                {
                    WebImage toUse = null;
                    List<WebImage> images = info.getMetadata().getImages();
                    for (WebImage image : images)
                    {
                        if (toUse == null || image.getWidth() > toUse.getWidth())
                        {
                            toUse = image;
                        }
                    }
                    if (toUse != null && toUse.getUrl() != null)
                    {
                        imageUrl = toUse.getUrl().toString();
                    }
                }
            }

            CrashlyticsLogger.logError(String.format("updateCurrentImage - %s", imageUrl));
            setCurrentImage(imageUrl);
        }
    }

    /**
     * The target view depends on live or not: live content uses the network logo view, and other
     * content uses the background image view. A null URL clears that view's bitmap. The stored URL
     * stops the sync tick's retry once it is non-null.
     */
    private synchronized void setCurrentImage(final String imageUrl)
    {
        CrashlyticsLogger.logDebug2(String.format("setCurrentImage(%s)", imageUrl));

        if (imageUrl == null)
        {
            if(mVideoContent.isLiveVideo())
            {
                mNetworkImage.setImageBitmap(null);
            }
            else
            {
                mBackgroundImage.setImageBitmap(null);
            }

        }
        else
        {
            if(mVideoContent.isLiveVideo())
            {
                ImageLoader.loadIntoView(mNetworkImage.getContext(), imageUrl, mNetworkImage);
            }
            else
            {
                ImageLoader.loadIntoView(mBackgroundImage.getContext(), imageUrl, mBackgroundImage);
            }
        }

        mCurrentImageUrl = imageUrl;
    }

    final void showPlayingState()
    {
        // The duration is resolved on the first playing status with a non-zero remote duration. It
        // is converted from stream time to content time, and the ad markers are built once
        // alongside it. A zero remote duration leaves it at 0, so later calls retry.
        if (mVideoDurationInCT == 0)
        {
            long duration = DiscoveryCastManager.getInstance().getMediaDuration();
            if (duration != 0)
            {
                mVideoDurationInCT = mVideoStream.convertStreamTimeToContentTimeInMs(duration);
                initAdMarkers(mVideoDurationInCT);
            }
            else
            {
                CrashlyticsLogger.logError("Stream duration from VideoCastManager is 0");
            }
        }

        // This early return runs after the duration step, so a repeated playing status can still
        // fill in the duration without redoing the view changes.
        if (mCurrentPlayerState == MediaStatus.PLAYER_STATE_PLAYING)
        {
            return;
        }

        CrashlyticsLogger.logDebug2("updatePlayerStateToPlaying");
        mCurrentPlayerState = MediaStatus.PLAYER_STATE_PLAYING;

        if (mChromecastStatusTextView != null)
        {
            mChromecastStatusTextView.setText(getString(R.string.cast_playing_on));
        }

        showCastingInfo();
        hideControlsBar();
    }

    final void showIdleState()
    {
        if (mCurrentPlayerState == MediaStatus.PLAYER_STATE_IDLE)
        {
            return;
        }

        CrashlyticsLogger.logDebug2("updatePlayerStateToIdle");
        mCurrentPlayerState = MediaStatus.PLAYER_STATE_IDLE;

        if (mChromecastStatusTextView != null)
        {
            mChromecastStatusTextView.setText(getString(R.string.cast_idle));
        }

        showCastingInfo();
        hideControlsBar();
    }

    final void startSyncTimer()
    {
        CrashlyticsLogger.logDebug2("startSyncTimer");

        stopSyncTimer();
        // new Handler() binds to the calling thread's looper. The first tick runs one second after
        // the start.
        mSyncTimerHandler = new Handler();
        mSyncTimerHandler.postDelayed(mSyncTimerRunnable, DateUtils.SECOND_IN_MILLIS);
    }

    final void stopSyncTimer()
    {
        CrashlyticsLogger.logDebug2("stopSyncTimer");

        if (mSyncTimerHandler != null)
        {
            mSyncTimerHandler.removeCallbacks(mSyncTimerRunnable);
        }

        // Nulling the handler stops any tick already running from reposting itself.
        mSyncTimerHandler = null;
    }

    private void initAdMarkers(Long duration)
    {
        CrashlyticsLogger.logInfo2("initAdMarkers");

        // Markers are fractions of the content duration. For example, a duration of 600000 ms
        // gives 600 s, and a break whose start converts to 150 s of content time is placed at
        // 0.25. Positions past the end are clamped to 1.0, and breaks whose duration is not
        // positive get no marker.
        float totalInSeconds = duration / 1000f;
        List<IAdBreak> adBreaks = mVideoStream.getAdBreaks();

        if (mVideoStream != null && !adBreaks.isEmpty() && duration != 0)
        {
            ArrayList<Float> adBreakPositions = new ArrayList<>();
            for (int i = 0; i < adBreaks.size(); i++)
            {
                Double startTimeSeconds = adBreaks.get(i).getStartTime();

                // Specify position marker as a decimal value for SeekBar (e.g.  0.25 = 25%)
                float startTime = (mVideoStream.convertStreamTimeToContentTime(startTimeSeconds).floatValue() / totalInSeconds);
                startTime = startTime > 1.0f ? 1.0f : startTime;

                if (adBreaks.get(i) != null && adBreaks.get(i).getDuration() > 0)
                {
                    adBreakPositions.add(startTime);
                }
            }

            mControlsBar.mSeekBar.setMarkers(adBreakPositions);
        }
    }

}
