/*
 * Drives phone video-on-demand playback around an up-next episode. When playhead updates arrive
 * outside ads and the remaining time drops under the base class deadline, it fetches the
 * more-episodes link and keeps the first returned episode in mUpNextVideo. On completion that
 * video is played, or playback ends when none was found. Back handling chooses the roadblock web
 * view, the home page or a plain finish. The information dialog pauses player controls while it is
 * shown and resumes them when it is dismissed.
 */
package com.veltavo.discoverygo.activities.videoplayer.vod;

import android.widget.ImageView;

import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.api.ContentLoader;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.dialogs.VideoInformationDialogFragment;
import com.veltavo.discoverygo.listeners.content.VideoInformationDialogListener;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.models.api.Moreepisodes;
import com.veltavo.discoverygo.models.api.MoreepisodesItem;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class VodVideoPlayerPhoneActivity extends VodVideoPlayerBaseActivity implements VideoInformationDialogListener {

    String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Created on the first up-next fetch and reused for later ones.
     */
    protected ContentLoader mMoreEpisodesTask;
    protected Moreepisodes mMoreEpisodes;
    /**
     * Set by a successful more-episodes fetch and cleared when it is used in
     * onVideoPlayerCompleted; null there means playback ends instead of continuing.
     */
    protected Video mUpNextVideo;

    @Override
    public final void onVideoPlayerPlayheadChanged(long playhead, long duration, long timeRemaining) {
        super.onVideoPlayerPlayheadChanged(playhead, duration, timeRemaining);

        // Playhead updates during an ad return here, so the up-next fetch can only start during
        // content.
        if (mIsAdPlaying.get()) {
            return;
        }

        // mIsUpNextInvoked limits the fetch to once per video. It is reset in
        // onVideoPlayerCompleted, so each following video gets its own fetch.
        if (timeRemaining < UP_NEXT_INVOCATION_DEADLINE && !mIsUpNextInvoked) {
            mIsUpNextInvoked = true;
            if (mMoreEpisodesTask == null) {
                mMoreEpisodesTask = new ContentLoader();
            }

            mMoreEpisodesTask.loadMoreEpisodes(this, mVideo.getLinksHref(RelEnum.MORE_EPISODES), new TaskCallback() {
                @Override
                public void onSuccess(Object result) {
                    PagedResponse taskResult = (PagedResponse) result;
                    mMoreEpisodes = (Moreepisodes) taskResult.mResponseData;
                    // Any exception in this block, such as a failed cast of the item to Video, is
                    // reported as an up-next error rather than thrown out of the callback.
                    try {
                        // Only the first item is used; a null response or an empty list leaves
                        // mUpNextVideo as it was.
                        if (mMoreEpisodes != null && mMoreEpisodes.getItems().size() > 0) {
                            MoreepisodesItem episodesItem = mMoreEpisodes.getItems().get(0);
                            mUpNextVideo = (Video) episodesItem.getItem();
                            if (mUpNextVideo != null) {
                                DiscoveryApplication.getInstance();
                                // The roadblock flag is carried to the next video only when
                                // Chromecast is enabled and the current playback was started from
                                // a roadblock.
                                if (DiscoveryApplication.isChromecastEnabled()
                                        && getPlaybackParams().isRoadBlockInitiated()) {
                                    mUpNextVideo.setIsRoadBlockInitiated(true);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        trackError(ErrorCode.UP_NEXT_ERROR);
                    }
                }

                @Override
                public void onError(Exception exception) {
                    CrashlyticsLogger.recordException(exception);
                    trackError(ErrorCode.UP_NEXT_ERROR);
                }

                @Override
                public void onCancelled() {
                    CrashlyticsLogger.logError("onCancelled");
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is finished explicitly after the base back handling.
        finish();
    }

    @Override
    public final void onBackClick() {
        // A roadblock session goes back to the roadblock web view. Otherwise, when this activity
        // is the task root, the home page is opened so that finishing does not close the task with
        // no screen left. finish() runs in all three cases.
        if (getPlaybackParams().isRoadBlockInitiated()) {
            gotoRoadBlockWebViewActivity(false);
        } else if (isTaskRoot()) {
            gotoHomePage();
        }
        finish();
    }

    @Override
    public final void onVideoPlayerCompleted() {
        super.onVideoPlayerCompleted();

        // Remove from continue watching when video is finished.
        MyVideosManager.getInstance().removeFromContinueWatching(mVideo.getId());
        mIsUpNextInvoked = false;

        if (mUpNextVideo == null) {
            endVideoPlayback();
        } else {
            // The field is cleared before playVideo so the same episode is not chained again if
            // the next video completes before a new fetch succeeds.
            Video nextVideo = mUpNextVideo;
            mUpNextVideo = null;
            playVideo(nextVideo);
        }

    }

    @Override
    public final void onInfoClick() {
        CrashlyticsLogger.logDebug2("onInfoButtonClicked");
        VideoInformationDialogFragment
                .newInstance(mVideo)
                .show(getSupportFragmentManager(), "VideoInformationDialogFragment");
    }

    @Override
    public final void onVideoInformationDialogShown() {
        CrashlyticsLogger.logDebug2("onVideoInformationDialogShown");
        // Controls stay paused while the dialog is shown and are resumed in
        // onVideoInformationDialogDismissed.
        pausePlayerControls();
    }

    @Override
    public final void onVideoInformationDialogDismissed() {
        CrashlyticsLogger.logDebug2("onVideoInformationDialogDismissed");
        resumePlayerControls();
    }

    @Override
    public final void onAffiliateClick(final ImageView affiliateImage) {
        imageAffiliateClickHandler(affiliateImage);
    }
}
