/*
 * Wraps one SimpleExoPlayer for a stream url and a list of stitched ad breaks. Every instance uses
 * the same shared bandwidth meter. The player and the meter call back into this object, which
 * passes each event on to the registered PlayerEventListeners. Play state controls a runnable that
 * reposts itself: it runs only while the player is ready and set to play. Each tick reports either
 * the progress through the ad break that contains the position, or the content and buffered
 * positions. ID3 frame text goes to a separate single listener.
 */
package com.veltavo.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.id3.PrivFrame;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.video.VideoSize;
import com.veltavo.player.listener.PlayerEventListener;
import com.veltavo.player.listener.PlayerInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds one ExoPlayer for an HLS stream with server-side ad breaks and reports its events to the
 * listeners: state, errors, cues, video size and bitrate as they come, and every
 * PROGRESS_INTERVAL_MS while playing either the content position or, inside an ad break, the
 * progress through that break.
 */
public class ExoPlayerWrapper implements Player.Listener, BandwidthMeter.EventListener {

    /**
     * The delay between two progress reports.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * Shared by every wrapper, so all players feed and read one bitrate estimate. It is created
     * lazily under the class lock.
     */
    private static DefaultBandwidthMeter sBandwidthMeter;

    /**
     * A stitched ad break, times in ms of stream time. Every caller passes the break's duration
     * as the second value, so endTime holds the duration.
     */
    public static final class AdBreak2 {
        public final long startTime;
        public long endTime;

        public AdBreak2(long startTime, long endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * Receives the text of the ID3 frames carried in the stream.
     */
    public interface Id3Listener {
        void onId3Text(String text);
    }

    public final SimpleExoPlayer mExoplayer;
    /**
     * Copy-on-write, so listeners can be added or removed while an event is being dispatched.
     */
    public final List<PlayerEventListener> mListeners = new CopyOnWriteArrayList<>();
    public Id3Listener id3MetadataListener;
    public List<AdBreak2> mAdBreaks;
    public Surface mRenderSurface;
    public Format mVideoFormat;
    public Renderer mVideoRenderer;
    public boolean mProgressRunnableStarted;

    private final Context mContext;
    private final String mUrl;
    /**
     * Handler on the main looper. Progress ticks and bandwidth events run on it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PlayerInitializer mInitializer = new HlsPlayerSetup();

    /**
     * Reposts itself after every report, so ticks continue until stopProgressUpdates removes it.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            reportProgress();
            mHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    public ExoPlayerWrapper(Context context, String url, List<AdBreak2> adBreaks) {
        mContext = context;
        mUrl = url;
        // Copies the list, so later changes to the caller's list have no effect here. A null list
        // throws NullPointerException.
        mAdBreaks = new ArrayList<>(adBreaks);
        mExoplayer = new SimpleExoPlayer.Builder(context).setBandwidthMeter(getBandwidthMeter()).build();
        mExoplayer.addListener(this);
        // Bandwidth samples are delivered through mHandler and reach onBandwidthSample.
        getBandwidthMeter().addEventListener(mHandler, this);
    }

    public static synchronized DefaultBandwidthMeter getBandwidthMeter() {
        if (sBandwidthMeter == null) {
            sBandwidthMeter = new DefaultBandwidthMeter();
        }
        return sBandwidthMeter;
    }

    /**
     * Loads the stream into the player; playback starts once setPlayWhenReady(true) is called.
     */
    public void activate() {
        mInitializer.initialize(mContext, this, mUrl);
    }

    /**
     * Gives the player the current render surface, if there is one.
     */
    public void applyVideoSurface() {
        // With no surface, the player keeps whatever surface it had before.
        if (mRenderSurface != null) {
            mExoplayer.setVideoSurface(mRenderSurface);
        }
    }

    public void pushSurface() {
        applyVideoSurface();
    }

    public void seek(long positionMs) {
        mExoplayer.seekTo(positionMs);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        mExoplayer.setPlayWhenReady(playWhenReady);
    }

    public void stopProgressUpdates() {
        mHandler.removeCallbacks(mProgressRunnable);
        // Clearing the flag allows a later startProgressUpdates to post again.
        mProgressRunnableStarted = false;
    }

    private void startProgressUpdates() {
        // The guard stops a second post, which would create two ticking chains and double the
        // report rate.
        if (!mProgressRunnableStarted) {
            mProgressRunnableStarted = true;
            mHandler.post(mProgressRunnable);
        }
    }

    private void reportProgress() {
        long position = mExoplayer.getCurrentPosition();
        // The null check is needed because mAdBreaks is public and can be reassigned.
        if (mAdBreaks != null) {
            for (int i = 0; i < mAdBreaks.size(); i++) {
                AdBreak2 adBreak = mAdBreaks.get(i);
                // The second value is a duration, so a break covers the range from its start up
                // to, but not including, start plus duration. For example, with start 30000 and
                // 15000, a position of 36000 reports 9000 remaining, 15000 in total, and the index
                // of the break.
                if (position >= adBreak.startTime && position < adBreak.startTime + adBreak.endTime) {
                    for (PlayerEventListener listener : mListeners) {
                        listener.onBandwidthSample(position, adBreak.startTime + adBreak.endTime - position, adBreak.endTime, i);
                    }
                    // Only the first matching break is reported. No content position is sent while
                    // an ad is playing.
                    return;
                }
            }
        }
        for (PlayerEventListener listener : mListeners) {
            listener.onPositionChanged(position, mExoplayer.getBufferedPosition());
        }
    }

    private void onStateChanged() {
        // The state is read from the player rather than from the callback arguments, so both
        // callbacks give the same result.
        boolean playWhenReady = mExoplayer.getPlayWhenReady();
        int state = mExoplayer.getPlaybackState();
        if (state == Player.STATE_READY) {
            mVideoFormat = mExoplayer.getVideoFormat();
        }
        // Buffering, pausing, ending or idling all stop the ticks. Reaching ready with play set
        // restarts them.
        if (playWhenReady && state == Player.STATE_READY) {
            startProgressUpdates();
        } else {
            stopProgressUpdates();
        }
        for (PlayerEventListener listener : mListeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        onStateChanged();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        onStateChanged();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Progress stops before the listeners hear about the error.
        stopProgressUpdates();
        for (PlayerEventListener listener : mListeners) {
            listener.onPlayerError(error);
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        for (PlayerEventListener listener : mListeners) {
            listener.onCuesChanged(cues);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize size) {
        for (PlayerEventListener listener : mListeners) {
            listener.onVideoSizeChanged(size.width, size.height, size.unappliedRotationDegrees, size.pixelWidthHeightRatio);
        }
    }

    /**
     * Hands the text of each ID3 text or private frame to the ID3 listener.
     */
    @Override
    public void onMetadata(Metadata metadata) {
        if (id3MetadataListener == null) {
            return;
        }
        // Only text frames (as their value) and private frames (as their owner) are passed on. All
        // other entries are skipped.
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof TextInformationFrame) {
                id3MetadataListener.onId3Text(((TextInformationFrame) entry).value);
            } else if (entry instanceof PrivFrame) {
                id3MetadataListener.onId3Text(((PrivFrame) entry).owner);
            }
        }
    }

    /**
     * Reports the bandwidth meter's bitrate estimate with the sample's elapsed time.
     */
    @Override
    public void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate) {
        for (PlayerEventListener listener : mListeners) {
            // The order of the arguments is bitrate first, then elapsed time. The number of bytes
            // transferred is not passed on.
            listener.onPlaybackRateChanged(bitrateEstimate, elapsedMs);
        }
    }
}
