/*
 * Loads the data needed to play a video on demand, first the video record and then its stream, and
 * reports the outcome to a DataLoadListener. loadVideoData first tries the Video already in the
 * view model. If that cannot play, it fetches the video by the model's self href through
 * ContentFetcher, and VideoContentTaskCallback passes the fetched video to tryPlayVideo.
 * tryPlayVideo publishes the video to the activity, then requests the stream. On success the
 * stream is stored in mVideoStream, the player activity listener is told, and
 * listener.onDataLoaded is called. The attaching activity must implement
 * VodVideoPlayerActivityListener, which receives the video through setVideo before the stream
 * request starts.
 */
package com.veltavo.discoverygo.fragments.vodplayer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.volley.VolleyError;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.controls.network.ApiVolleyError;
import com.veltavo.discoverygo.api.ContentFetcher;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.fragments.upnext.BaseVideoPlayerFragment;
import com.veltavo.discoverygo.interfaces.listeners.videoplayer.vod.VodVideoPlayerActivityListener;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class VodVideoPlayerFragment extends BaseVideoPlayerFragment {

    final String TAG = CrashlyticsLogger.getTag(this.getClass());

    private VodVideoPlayerActivityListener mVodVideoPlayerActivityListener;

    /**
     * Besides the parcelled view model, a Video content model is also written as JSON under
     * "video_object"; other content types are not.
     */
    public static VodVideoPlayerFragment newInstance(VodVideoPlayerViewModel videoPlayerViewModel) {
        VodVideoPlayerFragment fragment = new VodVideoPlayerFragment();
        Bundle args = new Bundle();
        if (videoPlayerViewModel.getContentModel() != null
                && videoPlayerViewModel.getContentModel() instanceof Video) {
            args.putString("video_object", ((Video) videoPlayerViewModel.getContentModel()).toJson());
        }
        args.putParcelable("video_player_view_model", videoPlayerViewModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        CrashlyticsLogger.logDebug2("onAttach");
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface.
        try {
            mVodVideoPlayerActivityListener = (VodVideoPlayerActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IVodVideoPlayerActivityListener");
        }
    }

    /**
     * A playable Video with an ssdai link goes straight to the stream load and returns. A Video
     * without one fails if the self href is empty, and otherwise is fetched. A content model that
     * is not a Video skips the href check and is always fetched.
     */
    @Override
    public final void loadVideoData(final DataLoadListener listener) {
        VodVideoPlayerViewModel model = (VodVideoPlayerViewModel) mVideoPlayerViewModel;
        if (model.getContentModel() != null
                && model.getContentModel() instanceof Video) {
            // The link is extracted here and again inside tryPlayVideo, so when this test passes
            // tryPlayVideo returns true.
            if (((Video) model.getContentModel()).isPlayable()
                    && extractSsdaiPlayLink((Video) model.getContentModel()) != null) {
                if (tryPlayVideo(((Video) model.getContentModel()), listener)) {
                    return;
                }
            }
            if (TextUtils.isEmpty(model != null ? model.getSelfHref() : null)) {
                listener.onLoadFailed(new Exception("Video Href is null or empty"));
                return;
            }
        }
        // The fetcher is created on first use and reused on later loads.
        if (mVideoContentTask == null) {
            mVideoContentTask = new ContentFetcher();
        }
        mVideoContentTask.getSingleVideoByHref2(getActivity(), ((VodVideoPlayerViewModel) mVideoPlayerViewModel).getSelfHref(),
                new VideoContentTaskCallback(listener));
    }

    /**
     * Loads Video Stream data by href
     */
    private void loadVideoStream(String videoStreamHref, final DataLoadListener listener) {
        if (mVideoStreamTask == null) {
            mVideoStreamTask = new ContentFetcher();
        }
        mVideoStreamTask.getVideoStreamByHref2(getActivity(), videoStreamHref, new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                VideoStream videoStream = (VideoStream) result;
                // Stored before the activity is told, so mVideoStream is already set when
                // onVideoPlayerVideoStreamLoaded and onDataLoaded run.
                mVideoStream = videoStream;
                mVideoPlayerActivityListener.onVideoPlayerVideoStreamLoaded(mVideoStream);
                listener.onDataLoaded();
            }

            @Override
            public void onError(Exception ex) {
                // A 403 status in a VolleyError is reported as forbidden, and a session invalidation
                // is handed to onSessionInvalidated. Every other error reaches onLoadFailed.
                if (ex instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError) ex;
                    ApiVolleyError apiError = new ApiVolleyError(volleyError.networkResponse);
                    // The code comes from the network response parsed by ApiVolleyError. The
                    // forbidden report reads mVideoContent, which publishVideo set before this
                    // request began.
                    if (apiError.getError().getCode() == 403) {
                        listener.onForbidden(mVideoContent.getId(), mVideoContent.getPrimaryNetworkCode());
                        return;
                    }
                } else if (ex instanceof SessionInvalidatedException) {
                    onSessionInvalidated();
                    return;
                }
                listener.onLoadFailed(ex);
            }

            @Override
            public void onCancelled() {
                // Cancellation is only logged; the listener is not told.
                CrashlyticsLogger.logError("onCancelled(VideoStream)");
            }
        });
    }

    /**
     * Stores the video and passes it to the activity
     */
    private void publishVideo(final Video video) {
        // Stored in the shared base field first because the stream error path reads its id and
        // network code.
        mVideoContent = video;
        mVodVideoPlayerActivityListener.setVideo((Video)this.mVideoContent);
    }

    /**
     * Tries to play the video directly from its ssdai play link.
     *
     * @param video {@link Video} to play
     * @return true if ssdai play link is found and the video stream is being loaded
     */
    private boolean tryPlayVideo(final Video video, final DataLoadListener listener) {
        String videoStreamHref = extractSsdaiPlayLink(video);
        if (videoStreamHref == null) {
            // The listener is told of the failure here, so the callback that calls this does not
            // need to check the return value.
            listener.onLoadFailed(new Exception("Video Stream Href is null or empty"));
            return false;
        }
        // Publishing comes before the stream request, so mVideoContent is set when the stream
        // callback runs.
        publishVideo(video);
        loadVideoStream(videoStreamHref, listener);
        return true;
    }

    /**
     * Avoids NPE when video is null
     *
     * @param video {@link Video}
     * @return {@link String} ssdai play link or null
     */
    @Nullable
    private static String extractSsdaiPlayLink(Video video) {
        String url;
        try {
            url = video != null ? video.getSsdaiPlayLink() : null;
        } catch (NullPointerException ignored) {
            return null;
        }

        // TextUtils.isEmpty turns both null and "" into null, so callers only test for null.
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            return url;
        }
    }

    /**
     * Binds a DataLoadListener to the single-video request so its result continues the same load:
     * success tries to play the fetched video, errors go straight to onLoadFailed, and
     * cancellation is only logged.
     */
    private class VideoContentTaskCallback implements TaskCallback {
        DataLoadListener listener;

        VideoContentTaskCallback(final DataLoadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(Object result) {
            Video video = (Video) result;
            tryPlayVideo(video, listener);
        }

        @Override
        public void onError(Exception ex) {
            listener.onLoadFailed(ex);
        }

        @Override
        public void onCancelled() {
            CrashlyticsLogger.logError("onCancelled(Video)");
        }
    }

}
