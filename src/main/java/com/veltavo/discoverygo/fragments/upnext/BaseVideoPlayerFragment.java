/*
 * Hosts a video player for one item: it reads and validates a parcelled view model from its
 * arguments, has the subclass load content and a stream, then places a cast or local player
 * fragment in the player container. Loading runs from onResume only after onCreate validates the
 * view model, and success flows through onFragmentDataLoaded, which picks the player by cast
 * state, registers a cast listener, marks data as loaded and starts a one-second keep-alive loop.
 * mVideoContent and mVideoStream are shared with the player fragments, the keep-alive loop,
 * CastConnectionConsumer and DataLoadCallback. onPause and onDestroyView cancel pending requests,
 * and onDestroyView also removes the cast listener and ends the loop.
 */
package com.veltavo.discoverygo.fragments.upnext;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.ContentFetcher;
import com.veltavo.discoverygo.chromecast.DiscoveryCastManager;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.fragments.chromecast.ChromecastPlayerFragment;
import com.veltavo.discoverygo.fragments.chromecast.LocalVideoPlayerFragment;
import com.veltavo.discoverygo.fragments.videoplayer.base.FragmentHost;
import com.veltavo.discoverygo.interfaces.activities.videoplayer.VideoPlayerActivityListener;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base fragment which handles loading of a video stream url.
 */

public abstract class BaseVideoPlayerFragment extends BaseContentFragment implements DataLoadable {
    /**
     * Child player fragments; getCurrentPlayerFragment returns the cast one whenever it is set,
     * otherwise the local one.
     */
    private ChromecastPlayerFragment mChromecastVideoPlayerViewFragment;
    private LocalVideoPlayerFragment mLocalVideoPlayerViewFragment;
    /**
     * Created and registered with the cast manager in onFragmentDataLoaded and unregistered in
     * onDestroyView.
     */
    private VideoCastConsumer        mVideoCastConsumer;
    protected IVideoPlayerViewModel mVideoPlayerViewModel;
    protected ContentFetcher mVideoContentTask;
    public ContentFetcher mVideoStreamTask;
    /**
     * Read by the player start methods, the keep-alive loop and the callback classes in this
     * package after a load completes.
     */
    public IVideoContentModel mVideoContent;
    public VideoStream mVideoStream;
    public VideoPlayerActivityListener mVideoPlayerActivityListener;
    String TAG = CrashlyticsLogger.getTag(getClass());
    /**
     * Set by CastConnectionConsumer on disconnect and cleared by DataLoadCallback just before it
     * starts the local player, so that player is started once per disconnect.
     */
    boolean mStartLocalPlayerAfterDisconnectFromChromecast = true;
    /**
     * Non-null only while the keep-alive loop should run; the runnable reposts itself only when
     * this is non-null, so nulling it ends the loop.
     */
    private Handler mKeepAliveHandler;
    /**
     * Becomes true only when validate() succeeds; onResume loads data only when it is set, so a
     * bad bundle leaves the error view in place.
     */
    private boolean mIsViewModelValid;

    @Override
    public void onAttach(Activity activity) {
        CrashlyticsLogger.logDebug2("onAttach");
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise the cast failure is
            // rethrown with a clearer message.
            mVideoPlayerActivityListener = (VideoPlayerActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IVideoPlayerActivityListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments == null) {
            // With no arguments the error view is shown and mIsViewModelValid stays false, so no
            // load is ever started.
            showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR,
                "Empty or invalid bundle provided to vod video player!");
            return;
        }
        mVideoPlayerViewModel = arguments.getParcelable("video_player_view_model");
        if (mVideoPlayerViewModel == null) {
            showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR, "Video player view model bundle is null or empty");
            return;
        }

        try {
            // Any exception thrown by validate() becomes an error view showing its message.
            mVideoPlayerViewModel.validate();
            mIsViewModelValid = true;
        } catch (Exception e) {
            showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR, e.getMessage());
        }
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CrashlyticsLogger.logDebug2("onCreateDelegateView");
        return inflater.inflate(R.layout.fragment_video_player, container, false);
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");
        // Unregistering before the view goes away keeps cast connect and disconnect events from
        // starting player fragments on a destroyed view.
        if (mVideoCastConsumer != null) {
            DiscoveryCastManager.getInstance().removeVideoCastConsumer(mVideoCastConsumer);
        }
        cancelLoad();

        //Stop the keep alive loop
        CrashlyticsLogger.logDebug2("stopKeepAlive");
        // removeCallbacks drops a pending tick, and nulling the handler stops a tick that is
        // already running from posting another.
        if (mKeepAliveHandler != null) {
            mKeepAliveHandler.removeCallbacks(mKeepAliveRunnable);
        }
        mKeepAliveHandler = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();

        //If our static data is no longer loaded then cancel our async task
        if (!isFragmentDataLoaded()) {
            cancelLoad();
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();

        //Check to see if we need to trigger a load
        if (mIsViewModelValid && !isFragmentDataLoaded()) {
            loadData();
        }
    }

    /**
     * Cancels both fetchers and nulls them, so repeated calls are harmless; it runs before every
     * load, on pause when data is not loaded, and on destroy.
     */
    private void cancelLoad() {
        CrashlyticsLogger.logError("doCancelLoad");
        if (mVideoContentTask != null) {
            mVideoContentTask.cancelRequests();
            mVideoContentTask = null;
        }
        if (mVideoStreamTask != null) {
            mVideoStreamTask.cancelRequests();
            mVideoStreamTask = null;
        }
    }

    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");

        //Cancel out any outstanding async tasks that we might have goin on now.
        cancelLoad();

        //Show the loader
        showLoaderView();

        //Mark the fragment data as not loaded
        setIsFragmentDataLoaded(false);

        // The subclass reports through this listener; success goes to onFragmentDataLoaded, while
        // an invalidated session is handed to onSessionInvalidated instead of showing an error.
        loadVideoData(new DataLoadListener() {
            @Override
            public void onDataLoaded() {
                onFragmentDataLoaded();
            }

            @Override
            public void onLoadFailed(Exception e) {
                CrashlyticsLogger.recordException(e);
                if (e instanceof SessionInvalidatedException) {
                    onSessionInvalidated();
                } else {
                    // The content name is attached to the error when content was loaded, and null
                    // otherwise.
                    showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR,
                            e.getMessage(),
                            null,
                            mVideoContent == null ? null : mVideoContent.getName());

                }
            }

            @Override
            public void onForbidden(String assetId, String networkCode) {
                // The asset and network codes go into the reason map, with the unauthorized title
                // string as the message.
                Map<String, String> reason = new HashMap<>();
                reason.put("assetID", assetId);
                reason.put("networkCode", networkCode);
                String title = getContext().getString(R.string.error_unauthorized_title);
                showAndTrackErrorView(ErrorCode.STREAM_FORBIDDEN_ERROR,
                        title,
                        reason,
                        mVideoContent.getName());
            }
        });
    }

    /**
     * Fetches content and stream and reports through the listener; onFragmentDataLoaded passes
     * mVideoContent and mVideoStream straight to the players, and CastConnectionConsumer calls
     * this again with a DataLoadCallback after a cast disconnect.
     */
    protected abstract void loadVideoData(DataLoadListener dataLoadListener);

    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");
        //Start out video player
        boolean isCasting = DiscoveryCastManager.getInstance().isCasting();
        if (isCasting) {
            startChromecastPlayer();
        } else {
            startLocalPlayer(false);
        }

        //Add the listener to get notified when cast connects/disconnects/etc...
        mVideoCastConsumer = new CastConnectionConsumer(this);
        DiscoveryCastManager.getInstance().addVideoCastConsumer(mVideoCastConsumer);

        // Set the fragment as being loaded so we don't perform duplicate requests
        setIsFragmentDataLoaded(true);

        //Make sure to show the content view and not the loader view
        showContentView();

        //Start the keep alive loop
        CrashlyticsLogger.logDebug2("startKeepAlive");
        // The no-argument Handler posts to the looper of the thread running this method; the first
        // keep-alive tick runs 1000 ms later.
        mKeepAliveHandler = new Handler();
        mKeepAliveHandler.postDelayed(mKeepAliveRunnable, 1000);

        //Let our parent activity know we have loaded the video stream
        mVideoPlayerActivityListener.onVideoPlayerVideoStreamLoaded(mVideoStream);
    }

    private void removeChildFragments() {
        // When the activity is destroyed nothing is removed and both fields keep their references.
        if (isActivityDestroyed()) {
            return;
        }
        if (mLocalVideoPlayerViewFragment != null) {
            try {
                // commitAllowingStateLoss lets removal go ahead after state is saved; an
                // IllegalStateException here is ignored and the local field stays set.
                getChildFragmentManager().beginTransaction().remove(mLocalVideoPlayerViewFragment).commitAllowingStateLoss();
                mLocalVideoPlayerViewFragment = null;
            } catch (IllegalStateException ignored) {
            }
        }
        if (mChromecastVideoPlayerViewFragment != null) {
            getChildFragmentManager().beginTransaction().remove(mChromecastVideoPlayerViewFragment).commitAllowingStateLoss();
            mChromecastVideoPlayerViewFragment = null;
        }
    }

    /**
     * Returns null when neither player has been started.
     */
    public final FragmentHost getCurrentPlayerFragment() {
        if (mChromecastVideoPlayerViewFragment != null) {
            return mChromecastVideoPlayerViewFragment;
        } else {
            return mLocalVideoPlayerViewFragment;
        }
    }

    /**
     * isFromCast is false for the first start from onFragmentDataLoaded and true when
     * DataLoadCallback restarts local playback after a cast disconnect.
     */
    void startLocalPlayer(boolean isFromCast) {
        removeChildFragments();
        //Build the local video player for fullscreen
        CrashlyticsLogger.logDebug2("startLocalVideoPlayer");
        setLastVideoClicked(mVideoContent);
        mLocalVideoPlayerViewFragment = LocalVideoPlayerFragment.newInstance(mVideoContent, mVideoStream, mVideoPlayerViewModel, isFromCast);
        // replace swaps out whatever fragment currently sits in the player container.
        getChildFragmentManager().beginTransaction().replace(R.id.container_video_player, mLocalVideoPlayerViewFragment).commitAllowingStateLoss();
    }

    final void startChromecastPlayer() {
        removeChildFragments();
        //Build and attach the chromecast player
        CrashlyticsLogger.logDebug2("startChromecastVideoPlayer");
        // The cast player receives only content and stream, not the view model.
        mChromecastVideoPlayerViewFragment = ChromecastPlayerFragment.newInstance(mVideoContent, mVideoStream);
        getChildFragmentManager().beginTransaction().replace(R.id.container_video_player, mChromecastVideoPlayerViewFragment).commitAllowingStateLoss();
    }

    public final void pausePlayback() {
        if (getCurrentPlayerFragment() != null) {
            getCurrentPlayerFragment().pausePlayback();
        }
    }

    /**
     * Returns 0 when no player fragment exists.
     */
    public final long getPlaybackPosition() {
        if (getCurrentPlayerFragment() != null) {
            return getCurrentPlayerFragment().getPlaybackPosition();
        } else {
            return 0;
        }
    }

    /**
     * Passes the flag to the current player's setControlsEnabled; does nothing without a player.
     */
    public final void setPlaybackPaused(boolean isControlEnabled) {

        if (getCurrentPlayerFragment() != null) {
            getCurrentPlayerFragment().setControlsEnabled(isControlEnabled);
        }
    }

    /**
     * True while playback runs in the local player, not on a cast device.
     */
    public final boolean isLocalVideoPlayer() {
        return getCurrentPlayerFragment() instanceof LocalVideoPlayerFragment;
    }

    /**
     * Reports true when no player fragment exists.
     */
    public final boolean isPlaybackActive() {
        if (getCurrentPlayerFragment() != null) {
            return getCurrentPlayerFragment().isPlaybackActive();
        } else {
            return true;
        }
    }

    /**
     * Runs every 1000 ms on the handler's thread; it reports cast progress for non-live content,
     * then checks how near the stream is to expiring.
     */
    private Runnable mKeepAliveRunnable = new Runnable() {
        @Override
        public void run() {
            if (DiscoveryCastManager.getInstance() != null
                    && DiscoveryCastManager.getInstance().isCasting()
                    && !mVideoContent.isLiveVideo()) {
                // mVideoContent is cast to Video here, with the cast position and duration and an
                // UNKNOWN status.
                mVideoPlayerActivityListener.updateContinueWatching(DiscoveryCastManager.getInstance().getCurrentMediaPosition(), DiscoveryCastManager.getInstance().getMediaDuration(),
                        (Video) mVideoContent, VideoPlayerActivityListener.PlaybackStatus.UNKNOWN);
            }

            VideoStream videoStream = mVideoStream;
            // A zero expiry timestamp skips the expiry check entirely.
            if (videoStream != null && videoStream.getExpiryTimestamp() != 0) {
                long nowTime = System.currentTimeMillis();
                long expiryTime = mVideoStream.getExpiryTimestamp();
                long deltaTime = DateTimeUtils.millisToSeconds(expiryTime - nowTime);

                // The delta is negative once the stream has expired, so past expiries also log;
                // for example an expiry 5000 ms ahead gives a delta that passes this test.
                if (deltaTime <= 10) {
                    CrashlyticsLogger.logInfo2("runKeepAlive: ------------------------------------");
                    CrashlyticsLogger.logInfo2("runKeepAlive: nowTime: " + nowTime);
                    CrashlyticsLogger.logInfo2("runKeepAlive: expiryTime: " + expiryTime);
                    CrashlyticsLogger.logInfo2("runKeepAlive: deltaTime: " + deltaTime);
                    CrashlyticsLogger.logInfo2("runKeepAlive: mKeepAliveIsUpdating: " + mKeepAliveIsUpdating.get());
                    CrashlyticsLogger.logInfo2("runKeepAlive: mKeepAliveForceCheck: " + mKeepAliveForceCheck.get());
                }

                // If we are forcing a check, but the keep alive task is updating, turn off the force
                if (mKeepAliveForceCheck.get() && mKeepAliveIsUpdating.get()) {
                    mKeepAliveForceCheck.set(false);
                }

            }

            if (mKeepAliveHandler != null) {
                mKeepAliveHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Package-private so DataLoadCallback can clear it once a reload finishes.
     */
    AtomicBoolean mKeepAliveIsUpdating = new AtomicBoolean(false);
    private AtomicBoolean mKeepAliveForceCheck = new AtomicBoolean(false);

    /**
     * This callback is invoked as we make attempts to load a video stream.
     */
    public interface DataLoadListener {
        /**
         * Called once content and stream are in place.
         */
        void onDataLoaded();

        /**
         * We've forbidden the user from viewing the asset contained by this stream.
         */
        void onForbidden(String assetId, String networkCode);

        /**
         * Both implementations treat SessionInvalidatedException apart from other failures.
         */
        void onLoadFailed(Exception e);
    }

}
