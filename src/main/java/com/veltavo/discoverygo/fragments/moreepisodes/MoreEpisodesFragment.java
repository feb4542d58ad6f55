/*
 * Up-next fragment that uses the now-playing video's more-episodes link unchanged as its URL and
 * leaves choosing the next video to the base class request.
 */
package com.veltavo.discoverygo.fragments.moreepisodes;

import android.os.Bundle;

import com.veltavo.discoverygo.fragments.upnext.UpNextVideoFragment;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class MoreEpisodesFragment extends UpNextVideoFragment {
    private String TAG = CrashlyticsLogger.getTag(getClass());

    public static MoreEpisodesFragment newInstance(VodVideoPlayerViewModel vodVideo) {
        MoreEpisodesFragment fragment = new MoreEpisodesFragment();

        Bundle args = new Bundle();
        args.putParcelable("video_to_play", vodVideo);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final String getMoreEpisodesUrl() {
        // Unlike the curated variant, no query parameter is appended.
        String href = mNowPlayingVideo.getLinksHref(RelEnum.MORE_EPISODES);
        CrashlyticsLogger.logDebug2(String.format("getMoreepisodesHref = %s", href));
        return href;
    }

    @Override
    public final void loadUpNextVideo(UpNextVideoListener listener) {
        // Delegates straight to the base request; nothing is chosen locally.
        requestUpNextVideo(listener);
    }
}
