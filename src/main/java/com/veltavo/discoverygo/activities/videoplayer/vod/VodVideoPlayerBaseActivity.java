/*
 * Base activity for on-demand video playback that turns player callbacks into analytics events, ad
 * beacons and continue-watching updates. Each player event (seek, pause, play, first start,
 * playhead tick, completion) calls the superclass first. It then converts the millisecond position
 * into seconds, plus a content position from ContentTimeCalculator, and reports a playback action
 * tagged with the stream's session id. Ad break updates drive a small state machine kept in
 * mCurrentAdIndex, mCurrentAdBreakIndex, mPlayheadPosition and mAdCompleted: a changed ad index
 * starts a new ad, and later ticks inside the same ad fire quartile and completion beacons.
 * setVideo must run before callbacks that dereference mVideo, and it resets the ad index so the
 * first ad seen counts as new.
 */
package com.veltavo.discoverygo.activities.videoplayer.vod;

import android.view.MenuItem;
import android.view.View;

import com.veltavo.ads.BeaconUtility;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.activities.videoplayer.BaseVideoPlayerActivity;
import com.veltavo.discoverygo.api.SettingsManager;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.auth.NetworkUtils;
import com.veltavo.discoverygo.controls.intents.ManualIntentFactory;
import com.veltavo.discoverygo.interfaces.activities.videoplayer.VideoPlayerActivityListener.PlaybackStatus;
import com.veltavo.discoverygo.interfaces.listeners.videoplayer.vod.VodVideoPlayerActivityListener;
import com.veltavo.discoverygo.beacons.ads.BeaconSender;
import com.veltavo.discoverygo.beacons.stream.StreamBeaconSender;
import com.veltavo.discoverygo.fragments.vodplayer.VodVideoPlayerFragment;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.vendor.MoatAdContainer;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.ContentTimeCalculator;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.discoverygo.util.MoatAdTracker;
import com.veltavo.events.model.AdEvent;
import com.veltavo.events.model.PlaybackEvent;
import com.veltavo.models.enums.AdPosition;
import com.veltavo.models.enums.StreamTypeEnum;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;
import com.veltavo.models.interfaces.api.streams.IBeacon;
import com.moat.analytics.mobile.dsy.MoatAdEventType;

import com.veltavo.desgo.R;

import java.util.HashMap;
import java.util.List;

public abstract class VodVideoPlayerBaseActivity extends BaseVideoPlayerActivity implements VodVideoPlayerActivityListener
{
    /**
     * Built from getClass(), so the tag names the concrete subclass rather than this abstract
     * base.
     */
    private final String TAG = CrashlyticsLogger.getTag(getClass());

    public static final String BUNDLE_VIDEO = "video";
    public static final String BUNDLE_VIDEO_TO_PLAY = "video_to_play";
    
    protected Video mVideo;
    private int[] mCuePoints;
    
    /**
     * One-shot flags for the 25, 50 and 75 percent episode milestones. Each is set when its event
     * is sent and is never cleared in this class, so each milestone is reported at most once per
     * activity instance.
     */
    private boolean mClipStart25Passed = false;
    private boolean mClipStart50Passed = false;
    private boolean mClipStart75Passed = false;
    private boolean mFullEpisodeCompletePassed = false;
    private boolean mClipEnded = false;
    
    // Ads 
    private int mCurrentAdIndex;
    /**
     * mCurrentAdBreakIndex holds the break index from the last onAdBreaksUpdated, and
     * sendWatchedAdEvent reads it later. mCurrentAdIndex, declared just above, holds the in-break
     * index of the ad last started, with -1 after setVideo and after a local ad ends.
     */
    private int mCurrentAdBreakIndex;
    /**
     * Playhead from the last successful break lookup in onAdBreaksUpdated, so sendWatchedAdEvent
     * can find the same ad again when the ad ends or is interrupted.
     */
    private long mPlayheadPosition;
    /**
     * Ensures the ad COMPLETE tracking event goes out once while progress stays in the top band.
     * It is cleared when a later tick reports progress under 25 percent, which is how the next
     * ad's early ticks re-arm it.
     */
    private boolean mAdCompleted = false;
    /**
     * Wall-clock time of the last PROGRESS playback event. It starts at 0, so the first content
     * tick after launch always passes the frequency check.
     */
    private long mPlaybackProgressUpdateTime;
    
    @Override
    public final int getLayoutId() {
        return R.layout.activity_vod_video_player;
    }
    
    @Override
    public void onRetry() {
        super.onRetry();
        // Rebuilds the player fragment around a copy of the current view model, made through its
        // copy constructor, and swaps it into the container. The cast needs the base view model to
        // be a VodVideoPlayerViewModel.
        mVideoPlayerFragment = VodVideoPlayerFragment.newInstance(new VodVideoPlayerViewModel((VodVideoPlayerViewModel)mVideoPlayerViewModel));
        getSupportFragmentManager().beginTransaction().replace(R.id.container_video_player, mVideoPlayerFragment).commit();
    }
    
    /**
     * Returns the current view model cast to the VOD type.
     */
    protected final VodVideoPlayerViewModel getPlaybackParams() {
        // Throws ClassCastException if the base class holds a view model of another type.
        return (VodVideoPlayerViewModel)mVideoPlayerViewModel;
    }
    
    @Override
    public final void setVideo(Video video) 
    {
        this.mVideo = video;
        // The screen name is built as network code, " - shows - ", show name, " - ", video name;
        // for example "ABC - shows - Show - Episode 1". It needs a primary network and a show on
        // the video.
        if (this.mVideo != null)
        MediaAnalytics.sendShowViewEvent(VodVideoPlayerBaseActivity.this, this.mVideo.getPrimaryNetwork().getCode() + " - shows - " + this.mVideo.getShow().getName() + 
                " - " + this.mVideo.getName(), getString(R.string.analytics_screentype_video_page), (Show) this.mVideo.getShow());
        
        if (this.mVideo == null) {
            CrashlyticsLogger.logWarning("onVideoPlayerVideoLoaded: Video is null");
        }
        
        if (this.mVideo != null) {
            CrashlyticsLogger.logDebug2(String.format("onVideoPlayerVideoLoaded(%s, %s)", this.mVideo.getId(), this.mVideo.getName()));
        }
        
        // Resets to -1 so that the next ad found in onAdBreaksUpdated has a different index and
        // takes the new-ad path, firing its start events.
        mCurrentAdIndex = -1;
        updateShowNameText();
    }
    
    @Override
    public void onResume() {
        // Starts a measurement session on every resume. onPause stops it only when video, stream
        // and fragment are all set.
        MediaAnalytics.startNielsenSession(this);
        super.onResume();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onPause()
    {
        CrashlyticsLogger.logDebug2("onPause");
        if (this.mVideo != null && this.mVideoStream != null && this.mVideoPlayerFragment != null) {
            MediaAnalytics.stopComScoreSession();
            MediaAnalytics.stopNielsenSession();
        }
        super.onPause();
    }

    @Override
    public final String getVideoTitle() {
        // Requires setVideo to have stored a non-null video.
        return this.mVideo.getShowName();
    }

    @Override
    public final void onVideoPlayerSeekTo(long positionInMillis, long progressInMillis) {
        super.onVideoPlayerSeekTo(positionInMillis, progressInMillis);
        // Runs before the null check below, so continue-watching receives mVideo even when it is
        // null.
        updateContinueWatching(positionInMillis, progressInMillis, mVideo, PlaybackStatus.SEEK);
        
        if (mVideo != null) {
            // Two positions are reported: the raw stream position, and the content position
            // ContentTimeCalculator derives from it for this stream. Both are converted from
            // milliseconds to seconds.
            double position = DateTimeUtils.millisToSeconds(positionInMillis);
            long movedPosition = (long)ContentTimeCalculator.getContentPosition(positionInMillis, mVideoStream);
            double playheadPosition = DateTimeUtils.millisToSeconds(movedPosition);
            
            MediaAnalytics.getDiscoveryEventTracker(this).createPlaybackTracker()
                .trackPlayback(mVideoStream.getSessionId(), mVideo.getId(), position, playheadPosition,
                StreamTypeEnum.VOD, PlaybackEvent.PlaybackAction.SEEK);
        }
    }

    @Override
    public final void onVideoPlayerIsPaused(long positionInMillis, long progressInMillis) {
        super.onVideoPlayerIsPaused(positionInMillis, progressInMillis);
        // Only during an ad: a paused event goes to the Moat tracker, with the position narrowed
        // from long to int milliseconds.
        if(mIsAdPlaying.get()){
            MoatAdContainer adContainer = new MoatAdContainer(
                    MoatAdEventType.AD_EVT_PAUSED,
                    (Long.valueOf(positionInMillis).intValue()));
            MediaAnalytics.dispatchMoatEvent(adContainer);
            CrashlyticsLogger.logInfo2("Moat " + adContainer.getMoatBeacon() + " dispatched");
        }
        updateContinueWatching(positionInMillis, progressInMillis, mVideo, PlaybackStatus.PAUSE);

        if (mVideo != null) {
            double position = DateTimeUtils.millisToSeconds(positionInMillis);
            long movedPosition = (long)ContentTimeCalculator.getContentPosition(positionInMillis, mVideoStream);
            double playheadPosition = DateTimeUtils.millisToSeconds(movedPosition);
            MediaAnalytics.getDiscoveryEventTracker(this).createPlaybackTracker()
                .trackPlayback(mVideoStream.getSessionId(), mVideo.getId(), position, playheadPosition,
                    StreamTypeEnum.VOD, PlaybackEvent.PlaybackAction.PAUSE);
        }

    }

    @Override
    public final void onVideoPlayerIsPlayed(long positionInMillis, long progressInMillis) {
        super.onVideoPlayerIsPlayed(positionInMillis, progressInMillis);
        updateContinueWatching(positionInMillis, progressInMillis, mVideo, PlaybackStatus.PLAY);
        
        // For content, metadata is sent unless the video is live. For an ad, a playing event goes
        // to the Moat tracker instead.
        if(!mIsAdPlaying.get()){
            if(!mVideo.isLiveVideo())
                MediaAnalytics.sendNielsenContentMetadata(this, mVideo);
        }else{
            MoatAdContainer adContainer = new MoatAdContainer(
                    MoatAdEventType.AD_EVT_PLAYING,(Long.valueOf(positionInMillis).intValue()));
            MediaAnalytics.dispatchMoatEvent(adContainer);
            CrashlyticsLogger.logInfo2("Moat " + adContainer.getMoatBeacon() + " dispatched");
        }

        if (mVideo != null) {
            double position = DateTimeUtils.millisToSeconds(positionInMillis);
            long movedPosition = (long)ContentTimeCalculator.getContentPosition(positionInMillis, mVideoStream);
            double playheadPosition = DateTimeUtils.millisToSeconds(movedPosition);
            MediaAnalytics.getDiscoveryEventTracker(this).createPlaybackTracker()
                .trackPlayback(mVideoStream.getSessionId(), mVideo.getId(), position, playheadPosition,
                    StreamTypeEnum.VOD, PlaybackEvent.PlaybackAction.RESUME);
        }
    }
    
    @Override
    public final void onVideoPlayerInitialPlaybackStarted(long duration, long totalDurationInMillis) {
        super.onVideoPlayerInitialPlaybackStarted(duration, totalDurationInMillis);

        // Clips send the short-form start and previews send none of these two; every other type
        // sends the full-episode start. The clip-start event below then goes out for every type.
        if (mVideo.getTypeEnum() == TypeEnum.CLIP) {
            MediaAnalytics.sendVideoEvent(this, getString(R.string.analytics_t_short_form_start), mVideo, mVideoStream,
                    duration, mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        } else if (mVideo.getTypeEnum() != TypeEnum.PREVIEW) {
            MediaAnalytics.sendVideoEvent(this, getString(R.string.analytics_t_full_episode_start), mVideo, mVideoStream,
                    duration, mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        }

        MediaAnalytics.sendVideoEvent(this, getString(R.string.analytics_t_clip_start), mVideo, mVideoStream,
                mVideoPlayerFragment.getPlaybackPosition(), mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        if (mVideo != null) {
            // Here the duration parameter is used as the playback position for the stream-start
            // beacon.
            double position = DateTimeUtils.millisToSeconds(duration);
            long movedPosition = (long)ContentTimeCalculator.getContentPosition(duration, mVideoStream);
            double playheadPosition = DateTimeUtils.millisToSeconds(movedPosition);
            StreamBeaconSender.sendStreamStart(this, mVideoStream, mVideo, position, playheadPosition);
        }
        MediaAnalytics.trackPlaybackStarted();
        // Clears the first-playback preference after the first start, so it stays true only until
        // one video has started.
        if (AppPreferences.isFirstPlayback(this)) {
            AppPreferences.setFirstPlayback(this, false);
        }
        
        if (mVideo.getShow() != null) {
            // The watched-shows attribute is pushed only when addToList returns true, and it sends
            // the whole stored list each time.
            boolean updateBraze = AppPreferences.addToList(this, "appboy_list_shows_watched", mVideo.getShow().getName());
            if (updateBraze) {
                MediaAnalytics.setBrazeAttributeArray(this, getString(R.string.ab_custom_attributes_shows_watched),
                        AppPreferences.getStringList(this, "appboy_list_shows_watched"));
            }
        }
    }
    
    @Override
    public void onVideoPlayerCompleted() {
        super.onVideoPlayerCompleted();
        
        // The fragment's position at completion is used as the reported duration.
        long duration = mVideoPlayerFragment.getPlaybackPosition();
        
        // The flag is shared with the playhead-tick path, so whichever path fires first sends the
        // complete event and the other is skipped.
        if (!mFullEpisodeCompletePassed) {
            mFullEpisodeCompletePassed = true;
            MediaAnalytics.sendVideoEvent(this,
                    mVideo.getTypeEnum() == TypeEnum.CLIP ? getString(R.string.analytics_t_short_form_complete) : getString(R.string.analytics_t_full_episode_complete),
                    mVideo, mVideoStream, duration,
                    mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        }
        
        if (mVideo != null) {
            double position = DateTimeUtils.millisToSeconds(duration);
            long movedPosition = (long)ContentTimeCalculator.getContentPosition(duration, mVideoStream);
            double playheadPosition = DateTimeUtils.millisToSeconds(movedPosition);

            String sessionId;
            // With no stream, the session id falls back to a fixed string resource, so the
            // COMPLETE event still goes out.
            if (mVideoStream != null) {
                sessionId = mVideoStream.getSessionId();
            } else {
                sessionId = DiscoveryApplication.getAppContext().getString(R.string.evt_stream_abandoned);
             }
            MediaAnalytics.getDiscoveryEventTracker(this).createPlaybackTracker()
                .trackPlayback(sessionId, mVideo.getId(), position, playheadPosition,
                    StreamTypeEnum.VOD, PlaybackEvent.PlaybackAction.COMPLETE);
        }
    }

    @Override
    public void onVideoPlayerPlayheadChanged(long totalDuration, long currIndex, long currPosition) {
        super.onVideoPlayerPlayheadChanged(totalDuration, currIndex, currPosition);

        // Ad ticks skip all content analytics below, including continue-watching, progress events
        // and milestones.
        if (mIsAdPlaying.get()) {
            return;
        }

        long now = System.currentTimeMillis();
        // Continue-watching is throttled to one update per CONTINUE_WATCHING_DELTA_TIME of
        // wall-clock time, and receives totalDuration and currIndex as its two time arguments.
        if ((now - mContinueWatchingLastUpdateTime) > CONTINUE_WATCHING_DELTA_TIME) {
            updateContinueWatching(totalDuration, currIndex, mVideo, PlaybackStatus.PROGRESS);
            mContinueWatchingLastUpdateTime = now;
        }

        // The interval comes from remote settings. With 30000 ms, for example, at most one
        // PROGRESS event is sent every 30 seconds. Live videos are tagged LIVE and all others VOD.
        if ((now - mPlaybackProgressUpdateTime) > SettingsManager.getRequests().mSettings.getEntries().getEvents().getPlaybackProgressFrequencyInMs()) {
            mPlaybackProgressUpdateTime = now;
            if (mVideo != null) {
                double position = DateTimeUtils.millisToSeconds(totalDuration);
                long movedPosition = (long)ContentTimeCalculator.getContentPosition(totalDuration, mVideoStream);
                double playheadPosition = DateTimeUtils.millisToSeconds(movedPosition);

                if (mVideo.isLiveVideo()) {
                    MediaAnalytics.getDiscoveryEventTracker(this).createPlaybackTracker()
                        .trackPlayback(mVideoStream.getSessionId(), mVideo.getId(), position, playheadPosition,
                            StreamTypeEnum.LIVE, PlaybackEvent.PlaybackAction.PROGRESS);
                } else {
                    MediaAnalytics.getDiscoveryEventTracker(this).createPlaybackTracker()
                        .trackPlayback(mVideoStream.getSessionId(), mVideo.getId(), position, playheadPosition,
                            StreamTypeEnum.VOD, PlaybackEvent.PlaybackAction.PROGRESS);
                }
            }
        }

        // The percentage is totalDuration divided by currIndex, times 100. For example, 300000 and
        // 1200000 give 25.0, which rounds to 25. A milestone fires only when a tick rounds exactly
        // to 25, 50 or 75, meaning the ratio must fall in [24.5, 25.5) and so on. If currIndex is
        // 0 the float division gives Infinity or NaN, which round to Integer.MAX_VALUE or 0 and
        // match no milestone.
        float percentage = (float)totalDuration / (float)currIndex * 100f;
        int percentageRounded = Math.round(percentage);

        // The equality test is exact, so the complete event fires only if a tick lands exactly on
        // ANALYTICS_EPISODE_COMPLETE_TIME. The flag is shared with onVideoPlayerCompleted, so
        // full-episode complete is sent at most once per activity.
        if (currPosition == ANALYTICS_EPISODE_COMPLETE_TIME && mVideo.getTypeEnum() == TypeEnum.EPISODE && !mFullEpisodeCompletePassed) {
            mFullEpisodeCompletePassed = true;
            MediaAnalytics.sendVideoEvent(this,
                    mVideo.getTypeEnum() == TypeEnum.CLIP ? getString(R.string.analytics_t_short_form_complete) : getString(R.string.analytics_t_full_episode_complete),
                    mVideo, mVideoStream, totalDuration, 
                    mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        }
        // Milestones apply only to EPISODE videos, and each fires at most once through its flag.
        if (percentageRounded == 25) {
            if (mVideo.getTypeEnum() == TypeEnum.EPISODE && !mClipStart25Passed) {
                mClipStart25Passed = true;
                MediaAnalytics.sendVideoEvent(this, getString(R.string.analytics_t_clip_25), mVideo, mVideoStream, totalDuration,
                        mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
            }
        }

        if (percentageRounded == 50) {
            if (mVideo.getTypeEnum() == TypeEnum.EPISODE && !mClipStart50Passed) {
                mClipStart50Passed = true;
                MediaAnalytics.sendVideoEvent(this, getString(R.string.analytics_t_clip_50), mVideo, mVideoStream, totalDuration,
                        mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
            }
        }

        if (percentageRounded == 75) {
            if (mVideo.getTypeEnum() == TypeEnum.EPISODE && !mClipStart75Passed) {
                mClipStart75Passed = true;
                MediaAnalytics.sendVideoEvent(this, getString(R.string.analytics_t_clip_75), mVideo, mVideoStream, totalDuration,
                        mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
            }
        }

        // The Nielsen playhead is updated only when a network connection is present.
        if(NetworkUtils.isConnected(this)) {
            MediaAnalytics.setNielsenPlayheadPosition(totalDuration);
        } 
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            // The toolbar's home button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
                
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onLocalAdStarted(String adType, String id) 
    {
        super.onLocalAdStarted(adType, id);
        
        // Without a fragment, none of the ad-start measurement runs.
        if (mVideoPlayerFragment != null) {
            long duration = mVideoPlayerFragment.getPlaybackPosition();
            MediaAnalytics.playComScoreAd(this, mVideo);
            MediaAnalytics.loadNielsenAdMetadata(this, adType, id);
            MediaAnalytics.startConvivaAd(adType);
            
            // The clip-complete event is sent for every ad type except preroll. adType must be
            // non-null for equals.
            if (!adType.equals(AdPosition.PREROLL.getValue())) {
                MediaAnalytics.sendVideoEvent(this, getString(R.string.analytics_t_clip_complete), mVideo, 
                        mVideoStream, duration, mVideoPlayerViewModel.isAutoPlayed(), 
                        mVideoPlayerViewModel.isContinuousPlay());
            }
        }
    }

    @Override
    public void onVideoPlayerControlsHidden() {
        // While an ad plays, hiding the controls is not passed to the superclass.
        if (mIsAdPlaying.get()) {
            return;
        } else {
            super.onVideoPlayerControlsHidden();
        }
    }

    @Override
    public final void onShareClick() 
    {
        if (mVideoPlayerFragment != null && mVideoStream != null) {
            MediaAnalytics.sendVideoEvent(VodVideoPlayerBaseActivity.this, 
                    getString(R.string.analytics_t_video_share_link), mVideo, mVideoStream, 
                    mVideoPlayerFragment.getPlaybackPosition(), 
                    mVideoPlayerViewModel.isAutoPlayed(),
                    mVideoPlayerViewModel.isContinuousPlay());
        }
        
        // A video with no show shares an empty show name.
        final String showName = mVideo.getShow() == null ? "" : mVideo.getShow().getName();
        final String epTitle = mVideo.getName();
        final String socialUrl = mVideo.getSocialUrl();
        startActivity(ManualIntentFactory.createShareIntent(VodVideoPlayerBaseActivity.this, showName, epTitle, socialUrl));
    }
    
    @Override
    public final void onShowSelected(Show show) 
    {
        // Opens the show page only for a non-null show other than the one playback was launched
        // from. The same show, or null, returns to the previous screen instead.
        if (show != null && !show.getId().equals(getPlaybackParams().getComingFromShowId())) {
            endVideoPlayback();
            gotoShowPage(show);
        } else {
            onGoBack();
        }
    }

    @Override
    public final void onNextVideoSelected(Video currentVideo)
    {
        // Mutates the current view model in place, marks it to finish after start and as
        // continuous play, then navigates. playVideo below performs the identical steps.
        getPlaybackParams().updateModel(currentVideo);
        getPlaybackParams().setFinishAfterStart(true);
        VodVideoPlayerViewModel vm = getPlaybackParams();
        vm.setIsContinuousPlay(true);
        gotoVideoPlayerPage(vm);
    }

    public final void playVideo(Video currentVideo)
    {
        getPlaybackParams().updateModel(currentVideo);
        getPlaybackParams().setFinishAfterStart(true);
        VodVideoPlayerViewModel vm = getPlaybackParams();
        vm.setIsContinuousPlay(true);
        gotoVideoPlayerPage(vm);
    }
    
    @Override
    public final void onLocalAdEnded() 
    {
        super.onLocalAdEnded();
        // Records the watched ad, switches measurement back to content, and sends a clip start. It
        // then resets the ad index so the first ad of a later break is treated as new.
        sendWatchedAdEvent();
        MediaAnalytics.playComScoreContent(this, mVideo);
        MediaAnalytics.sendVideoEvent(this, getString(R.string.analytics_t_clip_start), mVideo, mVideoStream, mVideoPlayerFragment.getPlaybackPosition(),
                mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());
        if(!mVideo.isLiveVideo()){
            MediaAnalytics.sendNielsenContentMetadata(this, mVideo);
        }
        MediaAnalytics.stopMoatVideoTracking();
        mCurrentAdIndex = -1;
    }
    
    @Override
    public final void onChromecastAdStarted() {
        super.onChromecastAdStarted();
        MediaAnalytics.playComScoreAd(this, mVideo);
    }
    
    @Override
    public final void onChromecastAdEnded() {
        super.onChromecastAdEnded();
        MediaAnalytics.playComScoreContent(this, mVideo);
    }

    @Override
    public final void onAdBreaksUpdated(int currentAdBreakIndex, long playHeadPositionInMillis, long maxPlayHeadPositionInMillis,
                                        List<IAdBreak> adBreaks) {
        super.onAdBreaksUpdated(currentAdBreakIndex, playHeadPositionInMillis, maxPlayHeadPositionInMillis, adBreaks);
        // Stored before the try block, so the index is kept even when the lookup below fails.
        mCurrentAdBreakIndex = currentAdBreakIndex;
        try{
            int playHeadPosition = 0;
            playHeadPosition = Long.valueOf(playHeadPositionInMillis).intValue();
            // An index outside the list throws IndexOutOfBoundsException, and a null list throws
            // NullPointerException. The catch below handles both.
            IAdBreak adBreak = adBreaks.get(currentAdBreakIndex);

            CrashlyticsLogger.logInfo2("Ad Break Index - " + currentAdBreakIndex + ", Ad Break Position - " + adBreak.getPosition() + ", playHeadPositionInMillis - " + playHeadPosition);
            IAd adFromStreamPosition = adBreak.getAdFromStreamPosition(playHeadPositionInMillis);
            // Updated only after the break lookup succeeds, so a failed lookup leaves the previous
            // playhead for sendWatchedAdEvent.
            mPlayheadPosition = playHeadPositionInMillis;
            if (adFromStreamPosition != null) {
                // A new ad is detected when the in-break index changes. For example, ticks
                // reporting index 0, 0, 1 take the start path on the first tick and again on the
                // third.
                if (adFromStreamPosition.getIndexInAdBreak() != mCurrentAdIndex) {
                    mCurrentAdIndex = adFromStreamPosition.getIndexInAdBreak();
                    fireImpressionBeacons(adFromStreamPosition.getImpressionBeacons(), adFromStreamPosition, adBreak, playHeadPositionInMillis);
                    MediaAnalytics.sendVideoEvent(this, getString(R.string.analytics_t_ad_start), mVideo, mVideoStream,
                            playHeadPositionInMillis, mVideoPlayerViewModel.isAutoPlayed(), mVideoPlayerViewModel.isContinuousPlay());

                    sendWatchedAdEvent();

                    double playheadPosition = DateTimeUtils.millisToSeconds(playHeadPositionInMillis);
                    VideoStream videoStream = mVideoStream;
                    MediaAnalytics.getDiscoveryEventTracker(this).createAdTracker()
                        .trackAd(videoStream, adFromStreamPosition, playheadPosition,
                                AdEvent.AdAction.START);

                    // Clears the Moat tracker's per-ad sent flags before tracking starts for this
                    // ad.
                    MoatAdTracker.resetSentFlags();
                    long currPosition = playHeadPosition;
                    View view = null;
                    // The surface view is passed to the tracker only for the local player.
                    // Otherwise the view stays null.
                    if(mVideoPlayerFragment.isLocalVideoPlayer()){
                        view = findViewById(R.id.surface_view);
                    }

                    HashMap<String, String> adTracker = new HashMap<>();
                    adTracker.put("level1", adFromStreamPosition.getFwAdId());
                    adTracker.put("level2", "");
                    adTracker.put("level3", "");
                    adTracker.put("level4", adFromStreamPosition.getFwCreativeId());
                    adTracker.put("zMoatParam", adFromStreamPosition.getMoatParam());
                    adTracker.put("slicer1", "");
                    adTracker.put("slicer2", "");
                    // Converts the ad duration from seconds to milliseconds; for example, 30.0
                    // becomes 30000.
                    Double adDuration = adFromStreamPosition.getDuration() * 1000.0;

                    MediaAnalytics.startMoatVideoTracking(this, view, adTracker, adDuration.intValue());
                    CrashlyticsLogger.logInfo2("Moat Video Tracker created, currentAdIndex - " +mCurrentAdIndex + ", playHeadPositionInMillis - " + currPosition + ", isLocalVideoPlayer - "+mVideoPlayerFragment.isLocalVideoPlayer());
                    MoatAdTracker.trackEvent(playHeadPosition, MoatAdEventType.AD_EVT_START);

                } else {

                    // Progress bands: above 95 up to 100 is completion, 75 or more is third
                    // quartile, 50 or more is midpoint, 25 or more is first quartile. A value
                    // above 100 falls into the third-quartile branch. The same band repeats on
                    // every tick inside it.
                    int adProgressPercent = adBreak.getAdProgressInAdBreakForStreamPosition(adFromStreamPosition, playHeadPositionInMillis);
                    int playHeadPositionInMillisInt = Long.valueOf(playHeadPositionInMillis).intValue();
                    CrashlyticsLogger.logInfo2("Current Ad Index - " + mCurrentAdIndex + ", playHeadPositionInMillis - " + playHeadPositionInMillisInt + ", Ad Progress Percent " + adProgressPercent);
                    List<IBeacon> beaconsToFire = null;
                    if (adProgressPercent > 95 && adProgressPercent <= 100) {
                        beaconsToFire = adFromStreamPosition.getCompletionBeacons();
                        MoatAdTracker.logAdEvent(playHeadPositionInMillisInt, MoatAdEventType.AD_EVT_COMPLETE);
                        if(!mAdCompleted) {
                            double playheadPosition = DateTimeUtils.millisToSeconds(playHeadPositionInMillis);
                            VideoStream videoStream = mVideoStream;
                            MediaAnalytics.getDiscoveryEventTracker(this).createAdTracker()
                                    .trackAd(videoStream, adFromStreamPosition, playheadPosition,
                                            AdEvent.AdAction.COMPLETE);
                            mAdCompleted = true;
                        }
                    } else if (adProgressPercent >= 75) {
                        beaconsToFire = adFromStreamPosition.getThirdQuartileBeacons();
                        MoatAdTracker.reportAdEvent(playHeadPositionInMillisInt, MoatAdEventType.AD_EVT_THIRD_QUARTILE);
                    } else if (adProgressPercent >= 50) {
                        beaconsToFire = adFromStreamPosition.getMidpointBeacons();
                        MoatAdTracker.sendAdEvent(playHeadPositionInMillisInt, MoatAdEventType.AD_EVT_MID_POINT);
                    } else if (adProgressPercent >= 25) {
                        beaconsToFire = adFromStreamPosition.getFirstQuartileBeacons();
                        MoatAdTracker.trackAdEvent(playHeadPositionInMillisInt, MoatAdEventType.AD_EVT_FIRST_QUARTILE);
                    } else {
                        // Under 25 percent nothing is fired, and mAdCompleted is re-armed for the
                        // next completion.
                        mAdCompleted = false;
                    }
                    // A null list from the under-25 branch is ignored by the null check in
                    // fireImpressionBeacons.
                    fireImpressionBeacons(beaconsToFire, adFromStreamPosition, adBreak, playHeadPositionInMillis);

                }
            } else {
                // No ad matched the playhead inside this break, so the break's start and end times
                // are logged in seconds for comparison.
                CrashlyticsLogger.logWarning(String.format("Could not determine Ad (breakIndex=%d) from stream position (%dms) - break start: %ss, end: %ss",
                        currentAdBreakIndex, playHeadPositionInMillis, Double.toString(adBreak.getStartTime()), Double.toString(adBreak.getEndTime())));
            }

        } catch (Exception e){
            // Every exception thrown in the try block is logged with this break-index message.
            CrashlyticsLogger.logWarning(String.format("Break index (%d) provided by player does not exist in stream response for video id: %s",
                    currentAdBreakIndex, mVideo.getId()));
        }
    }

    @Override
    public final void updateContinueWatching(long totalDuration, long currPosition, Video video, int playbackStatus)
    {
        // Declared final so subclasses cannot change how continue-watching is updated; it only
        // forwards to the superclass.
        super.updateContinueWatching(totalDuration, currPosition, video, playbackStatus);
    }

    @Override
    public final void onLocalAdInterrupted() 
    {
        super.onLocalAdInterrupted();
        // An interrupted ad is still reported as watched, the same as an ad that ended.
        sendWatchedAdEvent();
    }
    
    private void sendWatchedAdEvent() {
        // Looks up the ad from the break index and playhead stored by onAdBreaksUpdated. Unlike
        // that method, this lookup is not inside a try, so any exception reaches the caller.
        IAdBreak adBreak = (IAdBreak) mVideoStream.getAdBreaks().get(mCurrentAdBreakIndex);
        IAd adFromStreamPosition = adBreak.getAdFromStreamPosition(mPlayheadPosition);

        if (adFromStreamPosition != null) {
            HashMap<String, String> adMetaData = new HashMap<String, String>();
            adMetaData.put(getString(R.string.k_creative_id), adFromStreamPosition.getFwCreativeId());
            adMetaData.put(getString(R.string.k_watched_ad_event), "true");
            MediaAnalytics.setKochavaEvent(adMetaData, getString(R.string.k_watched_ad_event));
        }
    }
    
    private void fireImpressionBeacons(List<IBeacon> adBeaconImpressions, IAd adFromStreamPosition, IAdBreak adBreak,
                                       long currPosition) {
        if (adBeaconImpressions != null && !adBeaconImpressions.isEmpty()) {
            if (!adBeaconImpressions.isEmpty()) {
                // Beacons are sent and recorded only when addAndCheckAdBeacons returns false.
                // Repeated ticks in the same progress band rely on this check to avoid duplicate
                // sends.
                if (!BeaconUtility.addAndCheckAdBeacons(adFromStreamPosition, adBeaconImpressions)) {
                    // The direct send depends on the feature flag, but the list is still marked as
                    // sent and passed to BeaconSender either way.
                    if (_features.isFreewheelEnabled()) {
                        BeaconUtility.sendBeacons(adBeaconImpressions);
                    }
                    BeaconUtility.trackSentAdBeacons(adFromStreamPosition, adBeaconImpressions);

                    double playheadPosition = DateTimeUtils.millisToSeconds(currPosition);
                    BeaconSender.sendAdBeacons(this, adBeaconImpressions, adFromStreamPosition, adBreak, mVideoStream,
                            mVideo, playheadPosition);
                }
            }
        }
    }
}
