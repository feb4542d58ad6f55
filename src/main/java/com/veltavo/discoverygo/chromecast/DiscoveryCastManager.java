/*
 * Extends the cast companion library's video manager into a process-wide singleton that loads,
 * controls and reports on media playing on a cast receiver. initialize builds the instance,
 * registers a receiver for media-button and noisy-audio broadcasts, and places the instance into
 * the superclass singleton field by reflection, so getInstance returns null until initialize has
 * run. loadVideo drops pending work and queues a VideoLoader. The loader polls readiness for up to
 * about ten seconds, builds MediaInfo through buildMediaInfo and getMetadata, and sends the load.
 * The overridden controls and getters catch the library's connection and state exceptions, log
 * them, and return 0, false or null. onApplicationConnected caches its session arguments so
 * reconnectMediaChannel can replay them.
 */
package com.veltavo.discoverygo.chromecast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.chromecast.models.CustomReceiverData;
import com.veltavo.discoverygo.models.api.Caption;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DelayedRunnableQueue;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.common.images.WebImage;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.android.libraries.cast.companionlibrary.remotecontrol.VideoIntentReceiver;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryCastManager extends VideoCastManager {

    private static final String TAG = CrashlyticsLogger.getTag(DiscoveryCastManager.class);
    private static final Class TARGET_CAST_INTENT_ACTIVITY = ChromecastInterceptIntentActivity.class;
    /**
     * Singleton assigned only inside initialize, which holds the class lock, and read without
     * locking by getInstance.
     */
    private static DiscoveryCastManager mCastManager;
    /**
     * Both caption tracks that buildMediaInfo can add use this id, and toggleClosedCaptions
     * activates it, so one id turns captions on for live and on-demand media alike.
     */
    private static final long CLOSED_CAPTION_MEDIA_TRACK_ID = 1;

    /**
     * Loader most recently queued by loadVideo, kept so the next call can flag it cancelled.
     */
    private VideoLoader mCurrentVideoLoader;
    /**
     * Runs VideoLoader instances; loadVideo reaches into its lock, its pending list and its
     * handler to drop queued loads.
     */
    private final DelayedRunnableQueue mVideoLauncherHandler = new DelayedRunnableQueue();
    /**
     * Main-looper handler used by postIsCasting to evaluate isCasting on the UI thread.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Last arguments seen by onApplicationConnected, replayed by reconnectMediaChannel; they stay
     * null or false until the first connection.
     */
    private ApplicationMetadata mAppMetadata;
    private String mApplicationStatus;
    private String mSessionId;
    private boolean mWasLaunched;

    /**
     * This is basically a proxy for {@link VideoCastManager#VideoCastManager}.  This is needed
     * to allow the {@link #mCastManager} singleton instance below to be created and assigned as
     * the {@code sInstance} singleton of the super class (using bridging trickery below).
     *
     * @param context The application's context
     * @param applicationId The Google-generated app ID
     * @param targetActivity The activity the user should be redirected to when clicking the notification
     * @param namespace Typically in the form of URN:X-CAST:COM.YOURCOMPANY.YOURNAMESPACE
     */
    private DiscoveryCastManager(Context context, String applicationId, Class<?> targetActivity,
                                 String namespace) {
        super(context, applicationId, targetActivity, namespace);
    }

    /**
     * Replaces only the inherited mApplicationId field; it does not change the receiver id stored
     * in preferences, which initialize reads.
     */
    public void setApplicationId(String applicationId) {
        mApplicationId = applicationId;
    }

    /**
     * Returns an instance of DiscoveryCastManager. If this is the first time this method
     * is invoked, a new instance will be created; otherwise the existing instance will be returned.
     *
     * @param context The application's context
     * @return DiscoveryCastManager A DiscoveryCastManager instance
     */
    public static synchronized DiscoveryCastManager initialize(Context context) {
        // Only the first call does any setup; later calls, whatever context they pass, return the
        // existing instance unchanged.
        if (mCastManager == null) {
            IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            intentFilter.addAction(Intent.ACTION_MEDIA_BUTTON);
            intentFilter.addAction("com.google.android.libraries.cast.companionlibrary.action.toggleplayback");
            intentFilter.addAction("com.google.android.libraries.cast.companionlibrary.action.stop");
            // Registered once, before the manager is built, so noisy-audio, media-button,
            // toggle-playback and stop broadcasts reach the companion library's receiver.
            context.registerReceiver(new VideoIntentReceiver(), intentFilter);

            try {
                // The receiver id comes from preferences and the namespace is fixed; both go
                // straight to the superclass constructor.
                mCastManager = new DiscoveryCastManager(context, AppPreferences.getChromecastReceiverId(context), TARGET_CAST_INTENT_ACTIVITY, "urn:x-cast:com.discoverygo.cast");
            } catch (Exception e) {
                e.getMessage();
                CrashlyticsLogger.recordException(e);

                // If construction fails with the stored id, a fixed id is written back to
                // preferences and construction is retried once with it. An exception from the
                // retry propagates out of initialize.
                AppPreferences.setChromecastReceiverId(context, "YOUR_CAST_APP_ID");
                mCastManager = new DiscoveryCastManager(context, AppPreferences.getChromecastReceiverId(context), TARGET_CAST_INTENT_ACTIVITY, "urn:x-cast:com.discoverygo.cast");
            }

            // The VideoCastManager class keeps its singleton in a private `sInstance` field.
            // Set that field via reflection so the super class uses this instance.
            try {
                // Opens the private field, stores this instance, then restores the previous
                // accessibility flag, so the superclass's own singleton lookups return this
                // subclass.
                Field field = VideoCastManager.class.getDeclaredField("sInstance");

                boolean prevAccessible = field.isAccessible();
                field.setAccessible(true);
                field.set((Object) mCastManager, mCastManager);
                field.setAccessible(prevAccessible);
            } catch (NoSuchFieldException | SecurityException | IllegalArgumentException |
                    IllegalAccessException | IllegalStateException e) {
                CrashlyticsLogger.logWarning("Failed to set instance variable via reflection; setting via initializer (may cause issues): " + e.getMessage());

                // When reflection fails, the library's own initializer runs instead, with a fixed
                // id and no namespace.
                VideoCastManager.initialize(context, "YOUR_CAST_APP_ID", TARGET_CAST_INTENT_ACTIVITY, null);
            }

            mCastManager.enableFeatures(62);
        }
        return mCastManager;
    }

    /**
     * Returns the singleton instance of the DiscoveryCastManager, or null if it was never
     * initialized via {@link #initialize}.
     *
     * @return the singleton instance of `mCastManager`
     */
    public static DiscoveryCastManager getInstance() {
        return mCastManager;
    }

    /**
     * True only when the route check passes and the media router reports at least one route; a
     * null router or null route list gives false.
     */
    public boolean canCast() {
        return isAnyRouteAvailable() && mMediaRouter != null && mMediaRouter.getRoutes() != null && mMediaRouter.getRoutes().size() > 0;
    }

    /**
     * A connection still in progress counts as casting, but only while canCast holds.
     */
    public boolean isCasting() {
        return canCast() && (isConnected() || isConnecting());
    }

    /**
     * Posts isCasting to the main thread and returns whatever the holder holds; the local class
     * gives the anonymous Runnable a mutable field to write into.
     */
    public boolean postIsCasting() {
        class BooleanWrapper {
            boolean bool = false;
        }
        final BooleanWrapper holder = new BooleanWrapper();
        final CountDownLatch latch = new CountDownLatch(0);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                holder.bool = isCasting();
            }
        });

        try {
            latch.await();
        } catch (InterruptedException ignored) { }

        return holder.bool;
    }

    /**
     * Returns false without a remote player. Idle, playing, paused and buffering all count as
     * ready, so a receiver with nothing loaded or a finished item still accepts a load; any other
     * state returns false.
     */
    public boolean isReadyToCast() {
        if (getRemoteMediaPlayer() == null) {
            return false;
        }

        switch (getPlaybackStatus()) {
            case MediaStatus.PLAYER_STATE_IDLE:
                getIdleReason();
                return true;
            case MediaStatus.PLAYER_STATE_PLAYING:
            case MediaStatus.PLAYER_STATE_PAUSED:
            case MediaStatus.PLAYER_STATE_BUFFERING:
                return true;
            default:
                return false;
        }
    }

    /**
     * Rebuilds CustomReceiverData from the remote item's custom data and from the given model,
     * then compares them with equals. It returns false when not casting, when nothing is playing,
     * when the remote item has no custom data, or when any exception is thrown while reading the
     * status.
     */
    public boolean isCurrentlyPlaying(IVideoContentModel videoContentModel) {
        if (!isCasting() || !isRemoteMediaPlaying()) {
            return false;
        }

        try {
            JSONObject customData = getMediaStatus().getMediaInfo().getCustomData();
            if (customData != null) {
                CustomReceiverData remoteContentReceiverData = CustomReceiverData.createFromJsonObject(customData);
                CrashlyticsLogger.logDebug2(String.format("isCurrentlyPlaying(customData): %s", remoteContentReceiverData.toString()));

                CustomReceiverData contentReceiverData = CustomReceiverData.createFromContentModel(videoContentModel);
                CrashlyticsLogger.logDebug2(String.format("isCurrentlyPlaying(contentReceiverData): %s", contentReceiverData.toString()));

                boolean isCurrentlyPlaying = contentReceiverData.equals(remoteContentReceiverData);
                CrashlyticsLogger.logDebug2(String.format("isCurrentlyPlaying(): %s", isCurrentlyPlaying));

                return isCurrentlyPlaying;
            }
        } catch (Exception e) {
            CrashlyticsLogger.logWarning("Failed to compare currently playing media with provided models: " + e.getMessage());
        }

        return false;
    }

    /**
     * Synchronized so two callers cannot interleave clearing the queue with replacing
     * mCurrentVideoLoader. It returns at once; the queued VideoLoader sends the load later.
     */
    public synchronized void loadVideo(VideoStream videoStream, IVideoContentModel videoContentModel) {
        CrashlyticsLogger.logError("loadVideo");

        // Drop any pending loads before queueing the new one
        synchronized (mVideoLauncherHandler.mHandlerCreatedLock) {
            // Under the queue's own lock, runnables waiting for the queue's handler and those
            // already posted to it are both dropped, so only the new load can run.
            if (!mVideoLauncherHandler.mRunAfterCreated.isEmpty()) {
                mVideoLauncherHandler.mRunAfterCreated.clear();
            }
            if (mVideoLauncherHandler.mHandler != null) {
                mVideoLauncherHandler.mHandler.removeCallbacksAndMessages(null);
            }
        }
        // Stops remote playback first; the stop override logs failures, so they do not abort the
        // new load.
        stop();

        if (mCurrentVideoLoader != null) {
            // A loader that is already running cannot be pulled from the queue. It is flagged
            // instead, and it checks the flag after each sleep and before sending.
            mCurrentVideoLoader.isCancelled = true;
        }

        mCurrentVideoLoader = new VideoLoader(videoStream, videoContentModel);
        // Due at the current uptime, so it runs as soon as the queue reaches it.
        mVideoLauncherHandler.postAtTime(mCurrentVideoLoader, SystemClock.uptimeMillis() + 0);
    }

    /**
     * Builds the LOAD payload. Live items use getStreamUrl as a live stream with an optional
     * WebVTT track. Other items use getSsdaiStreamUrl as a buffered stream with a CEA-608 track,
     * and their custom data also carries the play-link template and the access token.
     */
    private MediaInfo buildMediaInfo(VideoStream videoStream, IVideoContentModel videoContentModel) throws JSONException {
        CustomReceiverData customReceiverData = CustomReceiverData.createFromContentModel(videoContentModel);
        List<MediaTrack> mediaTracks = new ArrayList<>();
        String playLink;
        int streamType;

        if (videoContentModel.isLiveVideo()) {
            streamType = MediaInfo.STREAM_TYPE_LIVE;
            playLink = videoStream.getStreamUrl();
            try {
                // Caption lookup failures are caught and recorded, so a live item still loads
                // without captions.
                Caption captionStream = videoStream.getCaptionByType(Caption.CaptionFileType.VTT);
                // The track is added only when a VTT caption exists with a known file type; its
                // URL and language come from that caption.
                if (captionStream != null && captionStream.getFileType() != Caption.CaptionFileType.UNKNOWN) {
                    MediaTrack vtt = new MediaTrack.Builder(CLOSED_CAPTION_MEDIA_TRACK_ID, MediaTrack.TYPE_TEXT)
                            .setContentType("text/vtt")
                            .setContentId(captionStream.getFileUrl())
                            .setLanguage(captionStream.getFileLang())
                            .setName("Closed Captions")
                            .build();
                    mediaTracks.add(vtt);
                    // Marks the caption track id active through the same setter that
                    // toggleClosedCaptions uses.
                    toggleClosedCaptions(true);
                }
            } catch (Exception e) {
                e.getMessage();
                CrashlyticsLogger.recordException(e);
            }
        } else {
            playLink = videoStream.getSsdaiStreamUrl();
            streamType = MediaInfo.STREAM_TYPE_BUFFERED;

            // The setters chain on the same object, so both values end up in the custom data
            // serialized below. AuthManager must already hold an entitlement token, or this line
            // throws.
            customReceiverData.setStreamApiUrl(videoContentModel.getSsdaiPlayLinkTemplate())
                    .setAuthToken(AuthManager.getInstance().mEntitlementToken.getAccessToken());

            // Declared with a fixed English language and no content id, unlike the live VTT track.
            MediaTrack cc608 = new MediaTrack.Builder(CLOSED_CAPTION_MEDIA_TRACK_ID, MediaTrack.TYPE_TEXT)
                    .setContentType("text/cea-608")
                    .setLanguage("en")
                    .setName("Closed Captions")
                    .build();
            mediaTracks.add(cc608);
            toggleClosedCaptions(true);
        }

        CrashlyticsLogger.logDebug2("buildMediaInfo: " + customReceiverData.toString());
        // The VideoStream converts the duration from content time to stream time. The custom data
        // is serialized last, and that serialization is where a JSONException can arise.
        return new MediaInfo.Builder(playLink)
                .setStreamType(streamType)
                .setContentType("application/x-mpegURL")
                .setStreamDuration(videoStream.convertContentTimeToStreamTimeInMs(videoContentModel.getDurationMilliseconds()))
                .setMetadata(getMetadata(videoContentModel))
                .setMediaTracks(mediaTracks)
                .setCustomData(customReceiverData.toJSONObject())
                .build();
    }

    /**
     * True activates only CLOSED_CAPTION_MEDIA_TRACK_ID; false sends an empty id array, so no
     * track is left active.
     */
    public void toggleClosedCaptions(boolean isClosedCaptionsOn) {
        CrashlyticsLogger.logInfo2(String.format("toggleClosedCaptions(%b)", isClosedCaptionsOn));
        if (isClosedCaptionsOn) {
            setActiveTrackIds(new long[] {CLOSED_CAPTION_MEDIA_TRACK_ID});
        } else {
            setActiveTrackIds(new long[] {});
        }
    }

    /**
     * Builds TV-show metadata with title and subtitle, and appends the entitlement access token to
     * every image URL it adds.
     */
    private MediaMetadata getMetadata(IVideoContentModel videoContentModel) {
        MediaMetadata contentMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
        // Read on each call, so images carry the token held when the media is built.
        String urlEntitlementToken = "&access_token=" + AuthManager.getInstance().mEntitlementToken.getAccessToken();

        contentMetadata.putString(MediaMetadata.KEY_TITLE, videoContentModel.getTitle());
        contentMetadata.putString(MediaMetadata.KEY_SUBTITLE, videoContentModel.getSubTitle());
        if (videoContentModel.isLiveVideo()) {
            // Live items get only the primary network's color logo, declared as 400 by 400; a null
            // logo URL adds no image.
            String networkLogoUrl = videoContentModel.getPrimaryNetwork().getLogoColorUrl();
            if (networkLogoUrl != null) {
                contentMetadata.addImage(new WebImage(Uri.parse(networkLogoUrl + urlEntitlementToken), 400, 400));
            }
        } else {
            // Requests 16x9 images at widths 1920 and 200. Heights 1080 and 112 follow the ratio,
            // since 200 × 9 / 16 = 112.5, truncated. A null URL for either size is skipped.
            String fullSizeImageUrl = videoContentModel.getImageHref(RelEnum.IMAGE_16x9, 1920);
            String thumbnailUrl = videoContentModel.getImageHref(RelEnum.IMAGE_16x9, 200);

            if (fullSizeImageUrl != null ) {
                contentMetadata.addImage(new WebImage(Uri.parse(fullSizeImageUrl + urlEntitlementToken), 1920, 1080));
            }

            if (thumbnailUrl != null) {
                contentMetadata.addImage(new WebImage(Uri.parse(thumbnailUrl + urlEntitlementToken), 200, 112));
            }
        }

        return contentMetadata;
    }

    /**
     * Logs connection and state failures instead of throwing them; the control and getter
     * overrides below follow the same pattern.
     */
    @Override
    public void togglePlayback() {
        try {
            super.togglePlayback();
        } catch (IllegalStateException | CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
            CrashlyticsLogger.logWarning("Failed to toggle playback: " + e.getMessage());
        }
    }

    @Override
    public void seek(int msec) {
        CrashlyticsLogger.logDebug2(String.format("seek(%d)", msec));
        try {
            super.seek(msec);
        } catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e) {
            CrashlyticsLogger.logWarning("Failed to seek to position " + msec + ": " + e.getMessage());
        }
    }

    @Override
    public void seekAndPlay(int msec) {
        CrashlyticsLogger.logDebug2(String.format("seekAndPlay(%d)", msec));
        try {
            super.seekAndPlay(msec);
        } catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e) {
            CrashlyticsLogger.logWarning("Failed to seek to " + msec + " and resume playback: " + e.getMessage());
        }
    }

    /**
     * Sends play only when the receiver is not already playing, so repeated calls do nothing.
     * isRemoteMediaPlaying returns false on errors, and play is then attempted.
     */
    @Override
    public void play() {
        try {
            if (!isRemoteMediaPlaying()) {
                super.play();
            }
        } catch (IllegalStateException | CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
            CrashlyticsLogger.logWarning("Failed to play: " + e.getMessage());
        }
    }

    /**
     * The mirror of play: pause is sent only while the receiver reports playing.
     */
    @Override
    public void pause() {
        try {
            if (isRemoteMediaPlaying()) {
                super.pause();
            }
        } catch (IllegalStateException | CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
            CrashlyticsLogger.logWarning("Failed to pause: " + e.getMessage());
        }
    }

    @Override
    public void stop() {
        try {
            super.stop();
        } catch (IllegalStateException | CastException | TransientNetworkDisconnectionException | NoConnectionException e) {
            CrashlyticsLogger.logWarning("Failed to stop: " + e.getMessage());
        }
    }

    @Override
    public long getMediaDuration() {
        // Falls back to 0 when the library throws, so a failed query and a zero duration look the
        // same to callers.
        long mediaDuration = 0;
        try {
            mediaDuration = super.getMediaDuration();
        } catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e) {
            CrashlyticsLogger.logWarning("Failed to determine media duration: " + e.getMessage());
        }

        return mediaDuration;
    }

    @Override
    public long getCurrentMediaPosition() {
        // Uses the same 0 fallback as getMediaDuration.
        long currentMediaPosition = 0;
        try {
            currentMediaPosition = super.getCurrentMediaPosition();
        } catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e) {
            CrashlyticsLogger.logWarning("Failed to determine media position: " + e.getMessage());
        }

        return currentMediaPosition;
    }

    @Override
    public long getMediaTimeRemaining() {
        long mediaTimeRemaining = 0;
        try {
            mediaTimeRemaining = super.getMediaTimeRemaining();
        } catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e) {
            CrashlyticsLogger.logWarning("Failed to determine media remaining time: " + e.getMessage());
        }

        return mediaTimeRemaining;
    }

    @Override
    public boolean isRemoteMediaPlaying() {
        // Returns false on connection or state errors; play, pause and isCurrentlyPlaying depend
        // on this value.
        boolean isRemoteMediaPlaying = false;
        try {
            isRemoteMediaPlaying = super.isRemoteMediaPlaying();
        } catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e) {
            e.printStackTrace();
        }

        return isRemoteMediaPlaying;
    }

    @Override
    public boolean isRemoteMediaPaused() {
        boolean isRemoteMediaPaused = false;
        try {
            isRemoteMediaPaused = super.isRemoteMediaPaused();
        } catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e) {
            e.printStackTrace();
        }

        return isRemoteMediaPaused;
    }

    @Override
    public boolean isMute() {
        boolean mIsMute = false;
        try {
            mIsMute = super.isMute();
        } catch (IllegalStateException | TransientNetworkDisconnectionException | NoConnectionException e) {
            CrashlyticsLogger.logWarning("Failed to determine mute status: " + e.getMessage());
        }
        return mIsMute;
    }

    /**
     * Asks the remote player for a fresh status over the inherited API client. Any exception,
     * including one from a missing player, is logged and dropped.
     */
    public void requestStatus()
    {
        try
        {
            getRemoteMediaPlayer().requestStatus(mApiClient);
        }
        catch (Exception e)
        {
            CrashlyticsLogger.logWarning("Failed to send status request: " + e.getMessage());
        }
    }

    /**
     * ADJUST_SAME with FLAG_SHOW_UI shows the system volume panel for the default stream without
     * changing the level.
     */
    public void showVolumeControls(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audio.adjustSuggestedStreamVolume(AudioManager.ADJUST_SAME, AudioManager.USE_DEFAULT_STREAM_TYPE, AudioManager.FLAG_SHOW_UI);
    }

    @Override
    public MediaInfo getRemoteMediaInformation() {
        MediaInfo remoteMediaInformation = null;
        try {
            remoteMediaInformation = super.getRemoteMediaInformation();
        } catch (TransientNetworkDisconnectionException | NoConnectionException e) {
            CrashlyticsLogger.logWarning("Failed to get remote media information: " + e.getMessage());
        }

        return remoteMediaInformation;
    }

    @Override
    public void onApplicationConnected(ApplicationMetadata appMetadata, String applicationStatus, String sessionId, boolean wasLaunched) {
        // The superclass finishes its connection handling first. Logging is wrapped because
        // appMetadata.toString() throws on null, and a logging failure does not stop the caching
        // below.
        super.onApplicationConnected(appMetadata, applicationStatus, sessionId, wasLaunched);

        try {
            CrashlyticsLogger.logError(String.format("onApplicationConnected(%s, %s, %s, %s)",
                    appMetadata.toString(), applicationStatus, sessionId, wasLaunched));
        } catch (Exception e) {
            e.getMessage();
            CrashlyticsLogger.recordException(e);
        }

        mAppMetadata = appMetadata;
        mApplicationStatus = applicationStatus;
        mSessionId = sessionId;
        mWasLaunched = wasLaunched;
    }

    /**
     * Deselects the device, then replays the cached connection callback with the last stored
     * metadata, status, session id and launch flag.
     */
    public void reconnectMediaChannel() {
        onDeviceUnselected();
        onApplicationConnected(mAppMetadata, mApplicationStatus, mSessionId, mWasLaunched);
    }

    /**
     * Waits for the receiver and then sends a single LOAD. It can be stopped only through
     * isCancelled, which loadVideo sets when a newer load replaces it.
     */
    class VideoLoader implements Runnable {
        private final VideoStream videoStream;
        private final IVideoContentModel videoContentModel;
        /**
         * At most ten one-second waits, so roughly ten seconds.
         */
        private final int maxTryCount = 10;
        private int tryCount = 0;
        private boolean isCancelled = false;

        private VideoLoader(VideoStream videoStream, IVideoContentModel videoContentModel) {
            this.videoStream = videoStream;
            this.videoContentModel = videoContentModel;
        }

        @Override
        public void run() {
            // tryCount++ is evaluated only when both readiness checks fail, so at most ten sleeps
            // occur. For example, if the receiver becomes ready after three sleeps, tryCount is 3
            // at exit and the success branch logs. Thread.sleep blocks whichever thread the queue
            // runs this on.
            while (!postIsCasting() && !isReadyToCast() && tryCount++ < maxTryCount) {
                CrashlyticsLogger.logInfo2("Waiting for receiver to be ready before posting LOAD command.");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) { }
                if (isCancelled) {
                    CrashlyticsLogger.logInfo2("Casting may have been cancelled...breaking loop");
                    break;
                }
            }

            // Cancellation takes precedence; after a timeout the load is still sent.
            if (isCancelled) {
                return;
            } else if (tryCount >= maxTryCount) {
                CrashlyticsLogger.logError("Reached timeout while waiting for receiver; " +
                        "sending load command anyways.");
            } else {
                CrashlyticsLogger.logInfo2("Connection established with receiver");
            }

            CrashlyticsLogger.logInfo2("Sending load command for {" + videoStream.toString() + " +, " + videoContentModel.toString());

            try {
                MediaInfo mediaInfo = buildMediaInfo(videoStream, videoContentModel);
                // The resume point is converted from content time to stream time, as the duration
                // is; a value of 0 starts from the beginning.
                int playbackPosition = (int) videoStream.convertContentTimeToStreamTimeInMs(videoContentModel.getResumePositionMilliseconds());

                if (playbackPosition != 0) {
                    CrashlyticsLogger.logDebug2(String.format("Resuming playback at %dms", playbackPosition));
                }

                // Requests autoplay at that position. Network, connection and JSON failures are
                // logged, and the load is dropped without a retry.
                loadMedia(mediaInfo, true, playbackPosition);

            } catch (TransientNetworkDisconnectionException | NoConnectionException | JSONException e) {
                CrashlyticsLogger.logWarning("Failed to load media: " + e.getMessage());
            }
        }
    }
}
