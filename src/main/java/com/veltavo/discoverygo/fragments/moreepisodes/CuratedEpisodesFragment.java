/*
 * Up-next fragment for videos opened from a curated list. It builds its more-episodes URL from the
 * now-playing video's more-episodes link plus the curated list id, and otherwise defers up-next
 * loading to the base class request.
 */
package com.veltavo.discoverygo.fragments.moreepisodes;

import android.os.Bundle;

import com.veltavo.discoverygo.fragments.upnext.UpNextVideoFragment;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class CuratedEpisodesFragment extends UpNextVideoFragment {
    private String TAG = CrashlyticsLogger.getTag(getClass());

    public static CuratedEpisodesFragment newInstance(VodVideoPlayerViewModel vodVideo) {
        CuratedEpisodesFragment fragment = new CuratedEpisodesFragment();

        Bundle args = new Bundle();
        // Stored under "video_to_play", the key all three up-next fragment factories shown here
        // use.
        args.putParcelable("video_to_play", vodVideo);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final String getMoreEpisodesUrl() {
        // The id is joined with "&", extending the link's existing query string. For example,
        // "…/episodes?page=1" and id "42" give "…/episodes?page=1&curatedlist.id=42".
        String href = String.format("%s&curatedlist.id=%s", mNowPlayingVideo.getLinksHref(RelEnum.MORE_EPISODES),
                mVideoPlayerViewModel.getCuratedlistId());
        CrashlyticsLogger.logDebug2(String.format("getMoreepisodesHref = %s", href));
        return href;
    }

    @Override
    public final void loadUpNextVideo(UpNextVideoListener listener) {
        // No list of its own to search, so the base request picks the next video.
        requestUpNextVideo(listener);
    }
}
