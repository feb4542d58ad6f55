/*
 * Loads a live stream for playback with two chained requests: first the live stream resource at
 * the view model's self href, then the video stream at that resource's getSsdaiPlayLink. The
 * hosting activity must implement LiveVideoPlayerListener, which onAttach checks. The success
 * callbacks call that listener without a null check, so onAttach has to run before loadVideoData.
 * Results go to both activity listeners and then to the DataLoadListener. Failures become
 * onLoadFailed or onForbidden, or are handed to the session or activity error handlers.
 */
package com.veltavo.discoverygo.fragments.livevideo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.api.ContentFetcher;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.controls.network.ApiVolleyError;
import com.veltavo.discoverygo.fragments.upnext.BaseVideoPlayerFragment;
import com.veltavo.discoverygo.listeners.videoplayer.live.callbacks.LiveVideoPlayerListener;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.views.videoplayer.LiveVideoPlayerViewModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class LiveVideoPlayerFragment extends BaseVideoPlayerFragment {
    /**
     * The view model travels in the fragment arguments under "video_player_view_model", so it
     * survives the framework recreating the fragment.
     */
    public static LiveVideoPlayerFragment newInstance(LiveVideoPlayerViewModel liveVideo) {
        LiveVideoPlayerFragment fragment = new LiveVideoPlayerFragment();

        Bundle args = new Bundle();
        args.putParcelable("video_player_view_model", liveVideo);

        fragment.setArguments(args);
        return fragment;
    }

    final String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Assigned in onAttach; both success callbacks in loadVideoData depend on it being set.
     */
    LiveVideoPlayerListener mLiveVideoPlayerActivityListener;


    /**
     * The cast throws ClassCastException if mVideoPlayerViewModel holds any other view model type.
     */
    protected final LiveVideoPlayerViewModel getLiveVideoPlayerViewModel() {
        return (LiveVideoPlayerViewModel) mVideoPlayerViewModel;
    }

    @Override
    public void onAttach(Activity activity) {
        CrashlyticsLogger.logDebug2("onAttach");
        super.onAttach(activity);

        // The cast is rethrown with a message naming the activity, so a host without the interface
        // fails at attach time and not later inside a network callback.
        try {
        mLiveVideoPlayerActivityListener = (LiveVideoPlayerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ILiveVideoPlayerActivityListener");
        }
    }

    @Override
    public final void loadVideoData(final DataLoadListener listener) {
        // A missing view model is treated the same as an empty href and ends in onLoadFailed
        // before any request is made.
        final String liveStreamHref = mVideoPlayerViewModel != null ? ((LiveVideoPlayerViewModel) mVideoPlayerViewModel).getSelfHref() : null;

        if (TextUtils.isEmpty(liveStreamHref)) {
            listener.onLoadFailed(new Exception("Live Stream Href is null or empty"));
            return;
        }

        // The fetcher is created once and reused by later calls to loadVideoData.
        if (mVideoContentTask == null) {
            mVideoContentTask = new ContentFetcher();
        }
        mVideoContentTask.getSingleLiveStreamByHref2(getActivity(), liveStreamHref, new TaskCallback() {
            @Override
            public final void onSuccess(Object result) {
                LiveStream liveStream = (LiveStream) result;
                // A null result or an empty play link href fails the load without touching
                // mVideoContent.
                final String liveStreamPlayHref = liveStream != null ? liveStream.getPlayLinkHref() : null;

                if (TextUtils.isEmpty(liveStreamPlayHref)) {
                    listener.onLoadFailed(new Exception("Video Stream Href is null or empty"));
                    return;
                }

                // mVideoContent is stored before the second request starts because the 403 branch
                // below reads its id and primary network code.
                mVideoContent = (LiveStream) result;
                mLiveVideoPlayerActivityListener.onLiveStreamLoaded((LiveStream) mVideoContent);

                if (mVideoStreamTask == null) {
                    mVideoStreamTask = new ContentFetcher();
                }

                mVideoStreamTask.getVideoStreamByHref2(getActivity(), mVideoContent.getSsdaiPlayLink(), new TaskCallback() {
                    @Override
                    public final void onSuccess(Object result) {
                        mVideoStream = (VideoStream) result;

                        // Order matters: the base activity listener gets the stream, then the live
                        // listener is told, and only then does the DataLoadListener hear the data
                        // is ready.
                        mVideoPlayerActivityListener.onVideoPlayerVideoStreamLoaded(mVideoStream);
                        mLiveVideoPlayerActivityListener.onLiveVideoStreamLoaded();

                        listener.onDataLoaded();
                    }

                    @Override
                    public final void onError(Exception e) {
                        // Errors are mapped as follows: a 403 goes to onForbidden and any other
                        // API error to onLoadFailed. An invalidated session and an auth failure
                        // are each handled here without calling the listener. For an auth failure,
                        // the activity is marked as deeplinked and shows its non-playable message.
                        // Anything else goes to onLoadFailed.
                        if (e instanceof ApiVolleyError) {
                            if (((ApiVolleyError) e).getError().getCode() == 403) {
                                listener.onForbidden(mVideoContent.getId(),
                                        mVideoContent.getPrimaryNetworkCode());
                            } else {
                                listener.onLoadFailed(e);
                            }
                        } else if (e instanceof SessionInvalidatedException) {
                            onSessionInvalidated();
                        } else if (e instanceof com.android.volley.AuthFailureError) {
                            ((BaseActivity) getActivity()).setIsDeeplinked(true);
                            ((BaseActivity) getActivity()).showNonPlayableVideoErrorMessage(getLiveVideoPlayerViewModel());
                        } else {
                            listener.onLoadFailed(e);
                        }
                    }

                    @Override
                    public final void onCancelled() {
                        // A cancelled stream request is only logged, so the DataLoadListener gets
                        // no callback at all.
                        CrashlyticsLogger.logError("onCancelled(VideoStream)");
                    }
                });
            }

            @Override
            public final void onError(Exception e) {
                listener.onLoadFailed(e);
            }

            @Override
            public final void onCancelled() {
                // Same as the inner request: cancellation of the live stream lookup is logged and
                // the listener is not notified.
                CrashlyticsLogger.logError("onCancelled(Video)");
            }
        });
    }
}
