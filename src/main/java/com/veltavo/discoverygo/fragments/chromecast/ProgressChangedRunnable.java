/*
 * Runs once a second on the fragment's progress handler to send periodic analytics timer events
 * and to detect stalled playback. Each run reads the content-time playback position and sends a
 * live or VOD timer event on every thirtieth heartbeat. Outside ad breaks it also compares the
 * position with the previous run and shows the fragment's loader when it has not moved. It reposts
 * itself only while mProgressChangedHandler is non-null, so stopProgressChangedCheck, which clears
 * that handler, ends the loop.
 */
package com.veltavo.discoverygo.fragments.chromecast;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.annimon.stream.Stream;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

final class ProgressChangedRunnable implements Runnable {

    final LocalVideoPlayerFragment fragment;

    ProgressChangedRunnable(LocalVideoPlayerFragment localvideoplayerfragment1) {
        fragment = localvideoplayerfragment1;
    }

    @Override
    public final void run() {
        // getPlaybackPosition returns content time, or the conversion of 0 when there is no
        // player.
        long l1 = fragment.getPlaybackPosition();
        // send a clock event every 30 heartbeats
        boolean flag = fragment.mHeartBeatCounter / 30L >= 1L && fragment.mHeartBeatCounter % 30L == 0L;
        // The counter test is true at 30, 60, 90 and so on; the division check leaves out 0, so
        // the first run sends nothing.
        if (flag && fragment.getActivity() != null) {
            // The live event carries access type, access content, and a title made of the
            // lower-cased primary network code followed by -live.
            if (fragment.mVideoContent.isLiveVideo()) {
                Context activity = fragment.getActivity();
                IVideoContentModel videoContent = fragment.mVideoContent;
                MediaAnalytics.AnalyticsEvent event = new MediaAnalytics.AnalyticsEvent();
                event.context = activity;
                event.eventName = activity.getString(R.string.analytics_t_timer_live_stream);
                HashMap map = MediaAnalytics.AnalyticsEvent.addDefaultInfo(activity, new HashMap<String, Object>());
                map.put(activity.getString(R.string.analytics_dlv_video_access_type),
                        videoContent.isAuthenticated() ? activity.getString(R.string.analytics_t_authenticated_visit)
                        : activity.getString(R.string.analytics_t_non_authenticated_visit));
                map.put(activity.getString(R.string.analytics_dlv_video_access_content),
                        videoContent.isAuthenticated() ? activity.getString(R.string.analytics_t_authenticated_content)
                        : activity.getString(R.string.analytics_t_non_authenticated_content));
                map.put(activity.getString(R.string.analytics_dlv_video_title),
                        videoContent.getPrimaryNetworkCode().toLowerCase() + "-live");
                event.eventInfo = map;
                MediaAnalytics.trackEvent(event);
            } else {
                Context activity = fragment.getActivity();
                // The VOD branch casts the content to Video and fills the event with affiliate,
                // show, season, episode, network, category, keyword, segment and date fields. A
                // date that formats to null is sent as the string null.
                Video video = (Video) fragment.mVideoContent;
                VideoStream videoStream = fragment.mVideoStream;
                long heartBeatCounter = fragment.mHeartBeatCounter;
                MediaAnalytics.AnalyticsEvent event = new MediaAnalytics.AnalyticsEvent();
                event.context = activity;
                event.eventName = activity.getString(R.string.analytics_t_timer_vod);
                HashMap map = MediaAnalytics.AnalyticsEvent.addDefaultInfo(activity, new HashMap<String, Object>());
                map.put(activity.getString(R.string.analytics_dlv_mso_name),
                        SignedInAffiliateManager.getRequests().getSignedInAffiliate(activity) == null ? ""
                        : SignedInAffiliateManager.getRequests().getSignedInAffiliate(activity).getName());
                map.put(activity.getString(R.string.analytics_dlv_remote_type),
                        activity.getResources().getStringArray(R.array.analytics_dlv_remote_type_values)[0]);
                map.put(activity.getString(R.string.analytics_dlv_video_title), video.getName().toLowerCase());
                map.put(activity.getString(R.string.analytics_dlv_video_type), video.getTypeEnum());
                map.put(activity.getString(R.string.analytics_dlv_video_access_type),
                        video.isAuthenticated() ? activity.getString(R.string.analytics_t_authenticated_visit)
                        : activity.getString(R.string.analytics_t_non_authenticated_visit));
                map.put(activity.getString(R.string.analytics_dlv_video_show_name), video.getShow().getName());
                map.put(activity.getString(R.string.analytics_dlv_episode_number), video.getEpisodeNumber());
                map.put(activity.getString(R.string.analytics_dlv_network),
                        video.getPrimaryNetwork().getCode().toLowerCase());
                map.put(activity.getString(R.string.analytics_dlv_season), video.getSeasonNumber());
                map.put(activity.getString(R.string.analytics_dlv_video_id), video.getAdVideoId());
                map.put(activity.getString(R.string.analytics_dlv_video_category),
                        MediaAnalytics.join(video.getCategories(), "|"));
                String airDate = DateTimeUtils.formatDate(video.getPrimaryNetwork().getAirDate(), "yyyy-MM-dd");
                String publicationDate = DateTimeUtils.formatDate(video.getLicense().getStartDate(), "yyyy-MM-dd");
                map.put(activity.getString(R.string.analytics_dlv_publication_date), publicationDate == null ? "null" : publicationDate);
                map.put(activity.getString(R.string.analytics_dlv_segment),
                        MediaAnalytics.getSegment(videoStream, heartBeatCounter));
                map.put(activity.getString(R.string.analytics_dlv_air_date), airDate == null ? "null" : airDate);
                map.put(activity.getString(R.string.analytics_dlv_video_access_content),
                        video.isAuthenticated() ? activity.getString(R.string.analytics_t_authenticated_content)
                        : activity.getString(R.string.analytics_t_non_authenticated_content));
                // This key was already written above; HashMap keeps this later display name from
                // getVideoTypeName.
                map.put(activity.getString(R.string.analytics_dlv_video_type),
                        MediaAnalytics.getVideoTypeName(activity, video.getTypeEnum()));
                map.put(activity.getString(R.string.analytics_dlv_video_keywords),
                        video.getTags() != null ? Stream.of(video.getTags()).collect(com.annimon.stream.Collectors.joining("|")) : null);
                event.eventInfo = map;
                MediaAnalytics.trackEvent(event);
            }
        }

        // Stall checks are skipped during ads and when the activity is gone; isDestroyed exists
        // only from API 17, hence the SDK test.
        if (!fragment.mIsAdPlaying.get()) {
            Activity activity = fragment.getActivity();
            boolean isActivityGone = activity == null || activity.isFinishing()
                || Build.VERSION.SDK_INT >= 17 && activity.isDestroyed();
            if (!isActivityGone) {
                // With the last check at -1 after start, run 1 at 5000 ms resets the counter to 0.
                // Runs 2 and 3, still at 5000 ms, raise it to 1 and 2, so run 3 shows the loader
                // and resets it: about two seconds without progress.
                if (fragment.mProgressChangedLastCheckTime == l1) {
                    fragment.mProgressChangedCounter = 1 + fragment.mProgressChangedCounter;
                } else {
                    fragment.mProgressChangedCounter = 0;
                }
                if (fragment.mProgressChangedCounter == 2) {
                    CrashlyticsLogger.logError("Showing loader as current playback position has not progressed");
                    fragment.showProgressBar();
                    fragment.mProgressChangedCounter = 0;
                }
            }
        }
        // Stored on every run, ads included, so the next comparison always uses the previous run's
        // position.
        fragment.mProgressChangedLastCheckTime = l1;
        if(fragment.mProgressChangedHandler != null) {
            LocalVideoPlayerFragment localvideoplayerfragment = fragment;
            // The heartbeat counter advances only when another run is scheduled.
            localvideoplayerfragment.mHeartBeatCounter = 1 + localvideoplayerfragment.mHeartBeatCounter;
            fragment.mProgressChangedHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(1L));
        }
    }
}
