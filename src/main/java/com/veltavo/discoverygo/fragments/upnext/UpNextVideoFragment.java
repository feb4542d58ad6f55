/*
 * Base player fragment that shows details of the video now playing and can fetch the following
 * episode. On resume, if data is not loaded yet, loadData cancels pending requests and fetches the
 * now-playing video by the view model's self href; on success onFragmentDataLoaded fills the
 * now-playing panel and marks the data loaded. The view model comes from the "video_to_play"
 * argument in onCreate, and onAttach requires the activity to implement both listener interfaces.
 * View references are bound in onCreateDelegateView and cleared in onDestroyView, which also
 * cancels requests. Subclasses supply the more-episodes URL and the up-next loading, and
 * playUpNextVideo stores the result through setUpNextVideo.
 */
package com.veltavo.discoverygo.fragments.upnext;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.api.ContentFetcher;
import com.veltavo.discoverygo.api.ContentLoader;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.interfaces.activities.videoplayer.VideoPlayerActivityListener;
import com.veltavo.discoverygo.interfaces.listeners.videoplayer.vod.VodVideoPlayerActivityListener;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.models.api.Moreepisodes;
import com.veltavo.discoverygo.models.api.MoreepisodesItem;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.models.enums.TypeEnum;

/**
 * Base class for Video Player Fragments that support playback of a video's Next Episode
 */
public abstract class UpNextVideoFragment extends BaseContentFragment implements DataLoadable {

    /**
     * Null until an up-next video is set; hasUpNextVideo reports whether one is present.
     */
    public Video mUpNextVideo;

    /**
     * Accepts null, which clears the up-next video. A non-null video is flagged as road-block
     * initiated only when Chromecast is enabled and the current view model already has a road
     * block initiated.
     */
    public final void setUpNextVideo(Video upNextVideo) {
        mUpNextVideo = upNextVideo;

        if (mUpNextVideo != null) {
            DiscoveryApplication.getInstance();
            if (DiscoveryApplication.isChromecastEnabled() && mVideoPlayerViewModel.isRoadBlockInitiated()) {
                mUpNextVideo.setIsRoadBlockInitiated(true);
            }
        }
    }

    public View mNowPlayingLayoutContainer;

    public View mUpNextLayoutContainer;
    public View mThumbnailLayoutContainer;

    protected Video mNowPlayingVideo;

    protected VodVideoPlayerViewModel mVideoPlayerViewModel;
    private Moreepisodes mMoreepisodes;

    private TextView mVideoNameTextView;
    private TextView mSeasonEpisodeTextView;
    private TextView mDescriptionTextView;
    private TextView mMetaDataTextView;

    private TextView mShowNameTextView;
    private View mShowNameLayoutContainer;

    private ImageView mVideoThumbnail;
    /**
     * Bound in onCreateDelegateView like the other views.
     */
    public TextView mUpNextCountdownTextView;
    public long mUpNextTimeRemaining;

    private VideoPlayerActivityListener mVideoPlayerActivityListener;
    VodVideoPlayerActivityListener mVodVideoPlayerActivityListener;
    /**
     * Each of these request objects is created lazily on first use and set back to null by
     * cancelLoading, so the next load after a cancel builds a fresh instance.
     */
    private  ContentLoader mMoreepisodesTask;
    private ContentFetcher mNowPlayingVideoTask;
    protected ContentFetcher mUpNextVideoTask;
    String TAG=CrashlyticsLogger.getTag(getClass());

    /**
     * Keeps track of which the information being shown in the fragment.  Used to make sure we don't
     * process the same logic multiple times.
     */
    public VideoInfoState mVideoInfoState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments the view model stays null, so loadNowPlayingVideo later returns
        // without requesting anything.
        if (args == null) {
            showAndTrackErrorView(ErrorCode.UP_NEXT_ERROR, "No arguments provided to Up Next Video fragment");
            return;
        }

        mVideoPlayerViewModel = args.getParcelable("video_to_play");
        if (mVideoPlayerViewModel == null) {
            showAndTrackErrorView(ErrorCode.UP_NEXT_ERROR, "Video To Play bundle is null or empty");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both casts run at attach time, so a wrong host activity fails immediately rather than
        // when a listener is first used.
        try {
            mVideoPlayerActivityListener = (VideoPlayerActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IVideoPlayerActivityListener");
        }

        try {
            mVodVideoPlayerActivityListener = (VodVideoPlayerActivityListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IVodVideoPlayerActivityListener");
        }
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_up_next_video, container, false);

        mVideoThumbnail = (ImageView) view.findViewById(R.id.img_video_thumbnail);
        mShowNameTextView = (TextView) view.findViewById(R.id.txt_show_name);
        mVideoNameTextView = (TextView) view.findViewById(R.id.txt_video_name);
        mSeasonEpisodeTextView = (TextView) view.findViewById(R.id.txt_season_episode_numbers);
        mDescriptionTextView = (TextView) view.findViewById(R.id.txt_video_description);
        mMetaDataTextView = (TextView) view.findViewById(R.id.txt_video_meta);
        mUpNextCountdownTextView = (TextView) view.findViewById(R.id.txt_up_next_countdown);
        mShowNameLayoutContainer = view.findViewById(R.id.layout_show_name_container);

        mNowPlayingLayoutContainer = view.findViewById(R.id.layout_now_playing_container);
        mUpNextLayoutContainer = view.findViewById(R.id.layout_up_next_container);
        mThumbnailLayoutContainer = view.findViewById(R.id.layout_thumbnail_container);

        // Reset on every view creation, so a recreated view is filled again instead of being
        // skipped by the NOW_PLAYING check.
        mVideoInfoState = VideoInfoState.UNKNOWN;
        mShowNameTextView.setTextColor(ColorHelper.getThemeColor());

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mVideoThumbnail = null;
        mShowNameTextView = null;
        mVideoNameTextView = null;
        mSeasonEpisodeTextView = null;
        mDescriptionTextView = null;
        mMetaDataTextView = null;
        // Pending requests are cancelled because their callbacks write into this fragment's views.
        cancelLoading();
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();

        // Only an unfinished load is cancelled; onResume starts it again, since the loaded flag is
        // still false.
        if (!isFragmentDataLoaded()) {
            cancelLoading();
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();

        // loadData also cancels anything still pending before starting a new request.
        if (!isFragmentDataLoaded()) {
            loadData();
        }

        if (mUpNextLayoutContainer != null) {
            // Colours are applied on every resume.
            mUpNextLayoutContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.discovery));
        }

        if (mNowPlayingLayoutContainer != null) {
            mNowPlayingLayoutContainer.setBackgroundColor(ColorHelper.getThemeColor());
        }

    }

    /**
     * Does nothing when the subclass returns a null URL. Of the returned more-episodes list only
     * the first entry is used, e.g. with three items the item at index 0 becomes up next. The
     * listener is not called for an empty list, an error or a cancellation.
     */
    protected final void requestUpNextVideo(final UpNextVideoListener upNextVideoLoadedListener) {
        if (getMoreEpisodesUrl() == null) {
            return;
        }

        if (mMoreepisodesTask == null){
            mMoreepisodesTask=new ContentLoader();
        }

        mMoreepisodesTask.loadMoreEpisodes(getActivity(),getMoreEpisodesUrl(), new TaskCallback() {
            @Override
            public void onSuccess(Object object) {
                PagedResponse response = (PagedResponse) object;
                // These casts sit outside the try block; only the item extraction below is
                // guarded.
                mMoreepisodes = (Moreepisodes) response.mResponseData;

                try {
                    if (mMoreepisodes.getItems().size() > 0) {
                        Video upNextVideo = (Video) ((MoreepisodesItem) mMoreepisodes.getItems().get(0)).getItem();
                        upNextVideoLoadedListener.onUpNextVideoLoaded2(upNextVideo);
                    }
                } catch (Exception e) {
                    // Extraction failures are only tracked; no error view is shown, unlike a
                    // failed now-playing load.
                    trackError(ErrorCode.UP_NEXT_ERROR);
                }
            }

            @Override
            public void onError(Exception e) {
                CrashlyticsLogger.recordException(e);

                // A failed up-next request is tracked without showing the error view, so the
                // now-playing info stays on screen.
                trackError(ErrorCode.UP_NEXT_ERROR);
            }

            @Override
            public void onCancelled() {
                CrashlyticsLogger.logError("onCancelled");
            }
        });
    }

    /**
     * Returns without loading when onCreate found no view model. Errors are handled the same way
     * as in UpNextLoadCallback: an invalidated session goes to onSessionInvalidated, anything else
     * shows the up-next error view with the exception's message.
     */
    private void loadNowPlayingVideo() {
        if (mVideoPlayerViewModel == null) {
            return;
        }

        if (mNowPlayingVideoTask==null){
            mNowPlayingVideoTask=new ContentFetcher();
        }

        mNowPlayingVideoTask.getSingleVideoByHref2(getActivity(), mVideoPlayerViewModel.getSelfHref(), new TaskCallback() {
            @Override
            public void onSuccess(Object object) {
                Video video = (Video) object;
                mNowPlayingVideo = video;
                // Fills the views and marks the fragment as loaded.
                onFragmentDataLoaded();
            }

            @Override
            public void onError(Exception e) {
                CrashlyticsLogger.recordException(e);
                if (e instanceof SessionInvalidatedException) {
                    onSessionInvalidated();
                } else {
                    showAndTrackErrorView(ErrorCode.UP_NEXT_ERROR, e.getMessage());
                }
            }

            @Override
            public void onCancelled() {
                CrashlyticsLogger.logError("onCancelled");
            }
        });
    }

    /**
     * Each request is cancelled and then dropped, so later callers create new ones.
     * mUpNextVideoTask is never created here, only cancelled when it has been set.
     */
    private void cancelLoading() {
        CrashlyticsLogger.logError("doCancelLoad");
        if(mMoreepisodesTask !=null) {
            mMoreepisodesTask.cancelRequests();
            mMoreepisodesTask = null;
        }
        if (mNowPlayingVideoTask!=null){
            mNowPlayingVideoTask.cancelRequests();
            mNowPlayingVideoTask=null;
        }

        if (mUpNextVideoTask!=null){
            mUpNextVideoTask.cancelRequests();
            mUpNextVideoTask=null;
        }
    }

    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");
        // Cancelling first keeps two now-playing requests from running at once.
        cancelLoading();

        // Repeats the onResume check so that other callers of loadData do not refetch data that is
        // already loaded.
        if (!isFragmentDataLoaded()) {
            loadNowPlayingVideo();
        }
    }

    public final boolean hasUpNextVideo() {
        return this.mUpNextVideo != null;
    }

    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");

        // When the view is gone the data is not marked loaded, so the next resume tries the load
        // again.
        if (getView() == null) {
            showAndTrackErrorView(ErrorCode.UP_NEXT_ERROR, "View has been destroyed");
            return;
        }

        // The panel is filled before the loaded flag is set, so the flag is only true once the
        // info has been shown.
        updateVideoInfoWithNowPlaying();
        setIsFragmentDataLoaded(true);
    }

    public final void updateVideoInfoWithNowPlaying() {
        // Repeated calls do nothing while the state is already NOW_PLAYING.
        if (mVideoInfoState == VideoInfoState.NOW_PLAYING) {
            return;
        }

        mVideoInfoState = VideoInfoState.NOW_PLAYING;
        CrashlyticsLogger.logDebug2("updateVideoInfoWithNowPlaying");

        mNowPlayingLayoutContainer.setVisibility(View.VISIBLE);
        mUpNextLayoutContainer.setVisibility(View.GONE);

        if (mThumbnailLayoutContainer != null) {
            // Consumes clicks on the thumbnail layout
            mThumbnailLayoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Do nothing
                }
            });
        }

        updateVideoMetaData(mNowPlayingVideo);
    }

    /**
     * Returns early when the video or its show is null. Every view update depends on the thumbnail
     * view still existing, which is false after onDestroyView.
     */
    public final void updateVideoMetaData(final Video video) {
        CrashlyticsLogger.logDebug2("updateVideoMetaData");
        if (video == null) {
            CrashlyticsLogger.logWarning("updateVideoMetaData - Video is null");
            return;
        }

        if (video.getShow() == null) {
            CrashlyticsLogger.logWarning("updateVideoMetaData - Show is null");
            return;
        }
        if (mVideoThumbnail != null) {
            // The thumbnail URL needs the measured width, so loading waits for a pre-draw pass.
            // The listener removes itself once the width is non-zero, so the image loads once; for
            // example a width of 640 requests the 16x9 image sized for 640.
            mVideoThumbnail.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The field is checked again because the listener can fire after onDestroyView
                    // has set it to null.
                    int desiredWidth = mVideoThumbnail == null ? 0 : mVideoThumbnail.getMeasuredWidth();
                    if (desiredWidth != 0) {

                        mVideoThumbnail.getViewTreeObserver().removeOnPreDrawListener(this);
                        //this will set the image in the 16:9 aspect ratio
                        String thumbnailUrl = video.getImageHref(RelEnum.IMAGE_16x9, desiredWidth);
                        ImageLoader.loadInto(getActivity(), thumbnailUrl, mVideoThumbnail, R.drawable.loading_16_x_9);
                    }

                    return true; // Advice the drawing pass to continue
                }
            });

            // A stunt shows its show name as the title on up to two lines and hides the
            // season/episode text and the show-name row.
            if (video.getTypeEnum() == TypeEnum.STUNT) {
                mVideoNameTextView.setText(video.getShowName());
                mVideoNameTextView.setMaxLines(2);

                mSeasonEpisodeTextView.setVisibility(View.GONE);
                mShowNameLayoutContainer.setVisibility(View.GONE);

            } else {
                mVideoNameTextView.setText(video.getName());
                mSeasonEpisodeTextView.setText(video.getSeasonEpisodeNumbers());
            }

            mDescriptionTextView.setText(video.getDescription().getStandard());
            // The wide details string is parsed as HTML before it is displayed.
            mMetaDataTextView.setText(Html.fromHtml(video.getWideDetails(getActivity())));
            mShowNameTextView.setText(video.getShow().getName());

            // Tapping the show-name row passes the video's show, cast to Show, to the activity
            // listener.
            mShowNameLayoutContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mVodVideoPlayerActivityListener.onShowSelected((Show) video.getShow());
                }
            });
        }
    }

    /**
     * Loading is delegated to the subclass. When a result arrives, continuous play is switched on
     * and the video is stored. A null result is accepted and logged with a null name.
     */
    public final void playUpNextVideo() {
        loadUpNextVideo(new UpNextVideoListener() {
            @Override
            public void onUpNextVideoLoaded2(Video upNextVideo) {
                CrashlyticsLogger.logDebug2(String.format("onUpNextVideoLoaded(%s)", upNextVideo != null ? upNextVideo.getName() : null));
                mVideoPlayerViewModel.setIsContinuousPlay(true);
                setUpNextVideo(upNextVideo);
            }
        });
    }

    protected abstract void loadUpNextVideo(UpNextVideoListener upNextVideoLoadedListener);

    /**
     * Returning null turns requestUpNextVideo into a no-op.
     */
    protected abstract String getMoreEpisodesUrl();

    public interface UpNextVideoListener {
        /**
         * Receives the loaded up-next video; requestUpNextVideo calls it only with the first
         * more-episodes item.
         */
        void onUpNextVideoLoaded2(Video upNextVideo);
    }

    /**
     * Used to indicate which portion of the Video Info being shown for Up Next
     */
    public enum VideoInfoState {
        UNKNOWN,
        NOW_PLAYING,
        UP_NEXT
    }
}
