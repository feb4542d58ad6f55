/*
 * Base activity for live-channel playback that puts a live player fragment into the shared video
 * player screen and reports viewing to analytics. When the player delivers the LiveStream,
 * onLiveStreamLoaded stores it in mLiveStream and sends start events to several analytics
 * services. onLiveVideoStreamLoaded sends a stream-start beacon, and onPause closes the
 * measurement sessions and sends a clip-stop event. During playback onAdBreaksUpdated remembers
 * which ad break and which ad inside it was last reported, so each ad raises one ad-start event.
 * The info, share and affiliate click hooks are final and do nothing, and getVideoTitle returns
 * null.
 */
package com.veltavo.discoverygo.activities.videoplayer.live;

import android.widget.ImageView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.activities.videoplayer.BaseVideoPlayerActivity;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.fragments.livevideo.LiveVideoPlayerFragment;
import com.veltavo.discoverygo.listeners.videoplayer.live.callbacks.LiveVideoPlayerListener;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.views.videoplayer.LiveVideoPlayerViewModel;
import com.veltavo.discoverygo.beacons.stream.StreamBeaconSender;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.interfaces.api.streams.IAd;
import com.veltavo.models.interfaces.api.streams.IAdBreak;

import java.util.HashMap;
import java.util.List;

public abstract class LiveVideoPlayerBaseActivity extends BaseVideoPlayerActivity implements LiveVideoPlayerListener {
    public static final String BUNDLE_NOW_PLAYING_LIVE_STREAM = "now_playing_live_stream";
    private final String TAG = CrashlyticsLogger.getTag(getClass());
    /**
     * Overwritten on every onLiveStreamLoaded call, including with null; onPause and the ad
     * tracking read it.
     */
    protected LiveStream mLiveStream;
    /**
     * Index of the ad break seen in the last update; it starts at 0, and a change of index resets
     * mCurrentAdIndex.
     */
    private int mCurrentAdBreakIndex;
    private long mPlayheadPosition;
    /**
     * Position within the current break of the last ad that got an ad-start event; -1 means none
     * has been reported in this break yet.
     */
    private Integer mCurrentAdIndex = -1;

    /*
        Overrides
     */
    @Override
    public final int getLayoutId() {
        return R.layout.activity_live_video_player;
    }

    @Override
    public void onRetry() {
        super.onRetry();
        // The replacement fragment is built from the activity's existing view model rather than a
        // fresh one, and the transaction swaps it into the player container after the base retry
        // has run.
        mVideoPlayerFragment = LiveVideoPlayerFragment.newInstance(new LiveVideoPlayerViewModel(stopVideoPlayerFragment()));
        getSupportFragmentManager().beginTransaction().replace(R.id.container_video_player, mVideoPlayerFragment).commit();
    }

    /**
     * Casts the shared view model to the live type; a ClassCastException follows if
     * mVideoPlayerViewModel holds another kind of model.
     */
    protected final LiveVideoPlayerViewModel stopVideoPlayerFragment() {
        return (LiveVideoPlayerViewModel) mVideoPlayerViewModel;
    }

    @Override
    public final void onInfoClick() {

    }

    @Override
    public void onLiveStreamLoaded(LiveStream liveStream) {
        mLiveStream = liveStream;
        // A null stream is only logged: none of the analytics below run, and the stored field is
        // now null, so onPause will skip its clip-stop event.
        if (mLiveStream == null) {
            CrashlyticsLogger.logWarning("onVideoPlayerLiveStreamLoaded: Live Stream is null");
        }

        if (mLiveStream != null) {
            // Analytics tracking for stream and for the associated clip
            MediaAnalytics.sendLiveEvent(this, getString(R.string.analytics_t_live_stream_start), liveStream, mVideoPlayerViewModel.isAutoPlayed());
            MediaAnalytics.sendLiveEvent(this, getString(R.string.analytics_t_clip_start), liveStream, mVideoPlayerViewModel.isAutoPlayed());
            CrashlyticsLogger.logDebug2(String.format("onVideoPlayerLiveStreamLoaded(%s, %s)", mLiveStream.getId(), mLiveStream.getName()));

            // The comScore and Nielsen sessions begun here are stopped in onPause.
            MediaAnalytics.playComScoreContent(this, mLiveStream);
            MediaAnalytics.sendNielsenChannelMetadata(this, mLiveStream);

            HashMap<String, String> eventProperties = new HashMap<>();
            eventProperties.put(getString(R.string.ab_event_network_name_property), mLiveStream.getName());
            eventProperties.put(getString(R.string.ab_event_video_id_property), mLiveStream.getId());
            MediaAnalytics.logBrazeEvent(getString(R.string.ab_event_watched_live_channel), eventProperties, this);

            HashMap<String, String> kochavaProps = new HashMap<>();
            kochavaProps.put(getString(R.string.ab_event_video_name_property), mLiveStream.getName());
            kochavaProps.put(getString(R.string.k_network_id_property), mLiveStream.getPrimaryNetwork().getId());
            kochavaProps.put(getString(R.string.k_network_code_property), mLiveStream.getPrimaryNetworkCode());
            // Stored as the string "true" or "false" depending on whether a signed-in affiliate
            // exists, because this property map holds only strings.
            kochavaProps.put(getString(R.string.analytics_t_authenticated), SignedInAffiliateManager.getRequests().getSignedInAffiliate(this) != null ? "true" : "false");
            MediaAnalytics.sendKochavaEvent(kochavaProps, getString(R.string.ab_event_watched_live_channel));
        }
    }

    @Override
    public final void onLiveVideoStreamLoaded() {
        // mLiveStream is passed as it stands, so it is null if no stream has been loaded.
        StreamBeaconSender.sendStreamStart(this, mVideoStream, mLiveStream, 0.0, 0.0);
    }

    @Override
    public void onPause() {
        MediaAnalytics.stopComScoreSession();
        MediaAnalytics.stopNielsenSession();
        // The measurement sessions are stopped unconditionally, but the clip-stop event needs a
        // loaded stream.
        if (mLiveStream != null) {
            MediaAnalytics.sendLiveEvent(this, getString(R.string.analytics_t_clip_stop), mLiveStream, mVideoPlayerViewModel.isAutoPlayed());
        }
        super.onPause();
    }


    @Override
    public final void onShareClick() {
    }

    @Override
    public final void onAdBreaksUpdated(int adIndex, long playhead, long pausedPosition, List<IAdBreak> adBreaks) {
        super.onAdBreaksUpdated(adIndex, playhead, pausedPosition, adBreaks);

        // A new break index clears the per-break ad marker so the first ad of the new break is
        // reported. Example: in break 1, ad 2 was reported (mCurrentAdIndex = 2); an update for
        // break 2 resets it to -1, so an ad at index 0 there passes the check below.
        if (adIndex != mCurrentAdBreakIndex) {
            mCurrentAdIndex = -1;
        }
        mCurrentAdBreakIndex = adIndex;
        // Any exception in this block, including an out-of-range adIndex or a failure while
        // building the event, is logged with its cause and otherwise ignored.
        try {
            // Narrowed to int only for the log line.
            int playHeadPositionInMillis = Long.valueOf(playhead).intValue();
            IAdBreak adBreak = adBreaks.get(adIndex);
            CrashlyticsLogger.logInfo2("Ad Break Index - " + adIndex + ", Ad Break Position - " + adBreak.getPosition() + ", playHeadPositionInMillis - " + playHeadPositionInMillis);

            IAd ad = adBreak.getAdFromStreamPosition(playhead);
            // Updated only after the break and ad lookups have succeeded.
            mPlayheadPosition = playhead;

            // Repeated updates inside the same ad see the same index and are skipped, so each ad
            // fires once; a break whose start time is 0 never produces an ad-start event, and no
            // ad at the playhead means no event.
            if (ad != null && ad.getIndexInAdBreak() != mCurrentAdIndex && adBreak.getStartTime() != 0) {
                String eventName = getString(R.string.analytics_t_ad_start);
                MediaAnalytics.AnalyticsEvent event = new MediaAnalytics.AnalyticsEvent();
                event.context = this;
                event.eventName = eventName;
                HashMap<String, Object> eventInfo = MediaAnalytics.AnalyticsEvent.addCommonProperties(this, new HashMap<String, Object>());
                eventInfo.put(getString(R.string.analytics_dlv_video_access_type),
                        mLiveStream.isAuthenticated() ? getString(R.string.analytics_t_authenticated_visit)
                                : getString(R.string.analytics_t_non_authenticated_visit));
                eventInfo.put(getString(R.string.analytics_dlv_video_access_content),
                        mLiveStream.isAuthenticated() ? getString(R.string.analytics_t_authenticated_content)
                                : getString(R.string.analytics_t_non_authenticated_content));
                // The title is the network code in lower case with "-live" appended, e.g. code
                // "XYZ" gives "xyz-live".
                eventInfo.put(getString(R.string.analytics_dlv_video_title),
                        mLiveStream.getPrimaryNetworkCode().toLowerCase() + "-live");
                event.eventInfo = eventInfo;
                MediaAnalytics.trackEvent(event);
                // Set only after trackEvent returns, so if building or sending the event throws,
                // the marker is unchanged and the next update tries that ad again.
                mCurrentAdIndex = ad.getIndexInAdBreak();
            }
        } catch (Exception e) {
            CrashlyticsLogger.logWarning(String.format("Ad break update for break index (%d) failed: %s", adIndex, e));
        }
    }

    @Override
    public final void onAffiliateClick(ImageView affiliateLogo) {

    }

    @Override
    public final String getVideoTitle() {
        return null;
    }
}
