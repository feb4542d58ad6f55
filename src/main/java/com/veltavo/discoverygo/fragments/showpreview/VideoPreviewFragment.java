/*
 * Plays a preview of one Video. newInstance stores the video and a VodVideoPlayerViewModel built
 * from it with the SHOW_PREVIEW up-next type. onCreate restores the video into mVideoContent.
 * loadVideoData then fetches the stream from its getSsdaiPlayLink in a single request, passes it
 * to the activity listener and calls onFragmentDataLoaded. Request errors are shown through
 * tracked error views; the DataLoadListener is told only when the link is empty.
 */
package com.veltavo.discoverygo.fragments.showpreview;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.ContentFetcher;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.controls.network.ApiVolleyError;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.upnext.BaseVideoPlayerFragment;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class VideoPreviewFragment extends BaseVideoPlayerFragment {
    private static final String TAG = CrashlyticsLogger.getTag(VideoPreviewFragment.class);

    public static VideoPreviewFragment newInstance(Video video) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();

        Bundle args = new Bundle();

        args.putParcelable("preview_video", video);

        // The view model wraps the same video and is stored under "video_player_view_model", the
        // key the live fragment's factory also uses.
        VodVideoPlayerViewModel playerViewModel =
                new VodVideoPlayerViewModel(video, false, VodVideoPlayerViewModel.UpNextType.SHOW_PREVIEW);
        args.putParcelable("video_player_view_model", playerViewModel);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        if (args == null) {
            showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR,
                    "Empty or invalid bundle provided to show preview video player!");
            return;
        }

        // The cast succeeds only if the parcelled object implements IVideoContentModel.
        mVideoContent = (IVideoContentModel) args.getParcelable("preview_video");

        if (null == mVideoContent) {
            showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR,
                    "Video bundle is null or empty");
        }
    }

    @Override
    public final void loadVideoData(final DataLoadListener listener) {
        // Null content is treated like an empty link, so the listener's onLoadFailed runs even
        // after onCreate has already shown an error view.
        final String linksHef = mVideoContent != null ? mVideoContent.getSsdaiPlayLink() : null;

        if (TextUtils.isEmpty(linksHef)) {
            listener.onLoadFailed(new Exception("Video Stream Href is null or empty"));
            return;
        }

        // Created lazily and reused for later loads.
        if (mVideoStreamTask == null) {
            mVideoStreamTask = new ContentFetcher();
        }

        mVideoStreamTask.getVideoStreamByHref2(getActivity(), linksHef, new TaskCallback() {
            @Override
            public final void onSuccess(Object result) {
                mVideoStream = (VideoStream) result;
                mVideoPlayerActivityListener.onVideoPlayerVideoStreamLoaded(mVideoStream);
                // Success is signalled through onFragmentDataLoaded, not listener.onDataLoaded.
                onFragmentDataLoaded();
            }

            @Override
            public final void onError(Exception e) {
                // Every error is recorded before being mapped to a view, unlike the live
                // fragment's stream request.
                CrashlyticsLogger.recordException(e);

                if (e instanceof ApiVolleyError) {
                    // A 403 shows the unauthorized title with STREAM_FORBIDDEN_ERROR; other API
                    // errors show their own message as a player error.
                    if (((ApiVolleyError) e).getError().getCode() == 403) {
                        String errorTitle = getContext().getString(R.string.error_unauthorized_title);
                        showAndTrackErrorView(ErrorCode.STREAM_FORBIDDEN_ERROR, errorTitle);
                    } else {
                        showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR, e.getMessage());
                    }
                } else if (e instanceof SessionInvalidatedException) {
                    // An invalidated session is passed to the base handler and shows no error view
                    // here.
                    onSessionInvalidated();
                } else {
                    showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR, e.getMessage());
                }
            }

            @Override
            public final void onCancelled() {
                // Cancellation is only logged; no error view is shown and no listener is called.
                CrashlyticsLogger.logError("onCancelled(VideoStream)");
            }
        });
    }
}
