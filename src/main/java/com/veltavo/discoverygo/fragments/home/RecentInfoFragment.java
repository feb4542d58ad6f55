/*
 * Shows the detail page of one video: show name, season and episode, title, description and a
 * thumbnail, with play, watchlist and close controls. The video comes from newInstance or, after
 * recreation, from the fragment arguments. Until loading succeeds, each resume fetches the video
 * again from its self href, and onFragmentDataLoaded fills the views and sets the watchlist
 * checkbox from MyVideosManager. Watchlist toggles show a fading overlay message and send add or
 * remove to the host activity's VideoListener, which also receives play and show-name taps.
 */
package com.veltavo.discoverygo.fragments.home;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.ContentFetcher;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.listeners.video.VideoListener;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class RecentInfoFragment extends BaseContentFragment implements DataLoadable {
    //region Constants
    // Views
    /** Ratio of height to width for image */
    private static final float THUMBNAIL_IMAGE_RATIO_TABLET = 0.5625f; // 9:16

    /** Ratio of height to width for show thumbnail image */
    private static final float SHOW_THUMBNAIL_IMAGE_RATIO_PHONE = 1.0f;

    /** Ratio of height to width for video thumbnail image */
    private static final float VIDEO_THUMBNAIL_IMAGE_RATIO_PHONE = 1.0f;
    //endregion

    private String TAG = CrashlyticsLogger.getTag(getClass());

    //region UI Elements
    /** Root view for fragment. */
    private View mRootView;

    /**
     * Watchlist/Remove layout
     */
    private LinearLayout mWatchLaterLayout;

    /**
     * Watchlist/Remove checkbox
     */
    private CheckBox mWatchLaterCheckBox;

    /**
     * Play Episode layout
     */
    private LinearLayout mPlayButtonLayout;

    /**
     * Overlay that shows the added or removed message. It is hidden once data loads and again when
     * its animation ends.
     */
    View mOverlayLayout;
    private TextView mShowNameTextView;
    private TextView mSeasonEpisodeTextView;
    private TextView mEpisodeNameTextView;
    private TextView mEpisodeDescriptionTextView;
    private TextView mPlayEpisodeTextView;
    private TextView mWatchLaterTextView;
    /**
     * Its measured width sets the size of the image requested in onFragmentDataLoaded.
     */
    ImageView mCustomImageView;
    private ImageButton mCloseButton;
    private ImageButton mPlayButton;
    //endregion

    //region Model Data
    //region Data Structures
    /**
     * The video shown on this page
     */
    Video mRecent;
    //endregion
    //endregion

    //region Scratch Data
    //region General
    private boolean mIsFromShowPage = false;

    //endregion

    //region Caching
    private ContentFetcher mGetVideoTask;
    //endregion
    //endregion

    //region Local Listeners
    private VideoListener mHomeActivityRecentListener;

    //endregion

    //region Lifecycle Methods
    @Override
    public void onDetach() {
        CrashlyticsLogger.logDebug2("onDetach");
        // Released on detach so the fragment holds no reference to the activity.
        this.mHomeActivityRecentListener = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();

        // If our initial data loading has not finished, cancel current load.
        if (!isFragmentDataLoaded()) {
            doCancelLoad();
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();

        // Load data if we've not loaded it before
        if (!isFragmentDataLoaded()) {
            loadData();
        }
    }
    //endregion

    //region Data Loading
    private void doCancelLoad() {
        CrashlyticsLogger.logError("doCancelLoad");
        // The fetcher is nulled after cancelling, so loadRecent creates a new one.
        if (mGetVideoTask != null) {
            mGetVideoTask.cancelRequests();
            mGetVideoTask = null;
        }
    }

    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");
        doCancelLoad();
        // After a successful load, loadData only cancels; it fetches nothing.
        if (!isFragmentDataLoaded()) {
            loadRecent();
        }
    }

    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");
        // Set before the views are filled, so onPause stops cancelling and onResume stops fetching
        // again.
        setIsFragmentDataLoaded(true);
        // Hide the watchlist overlay
        if (mOverlayLayout != null) {
            mOverlayLayout.setVisibility(View.GONE);
        }

        // Needs the views from onCreateDelegateView and a description on the video.
        mShowNameTextView.setText(mRecent.getShowName());
        mSeasonEpisodeTextView.setText(mRecent.getSeasonEpisodeNumbers());
        mEpisodeNameTextView.setText(mRecent.getName());
        mEpisodeDescriptionTextView.setText(mRecent.getDescription().getStandard());

        MyVideosManager myVideosManager = MyVideosManager.getInstance();
        // The video counts as watchlisted when the manager finds an item for its id.
        boolean isInMyVideos = myVideosManager.getWatchlistItem(mRecent.getId()) != null;
        mWatchLaterCheckBox.setChecked(isInMyVideos);

        // Posted so the thumbnail has been measured; before layout its width would be 0. The
        // content view appears only after the image request has been made.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                int width = mCustomImageView.getMeasuredWidth();
                // Phones use the 1:1 image and placeholder; other device forms use 16:9.
                RelEnum relEnum = (getDeviceForm(getActivity()) == DeviceForm.Phone) ? RelEnum.IMAGE_1x1 : RelEnum.IMAGE_16x9;
                int placeholderResId = (getDeviceForm(getActivity()) == DeviceForm.Phone) ? R.drawable.loading_1_x_1 : R.drawable.loading_16_x_9;
                String imageUrl = mRecent.getImageHref(relEnum, width);
                ImageLoader.loadInto(getActivity(), imageUrl, mCustomImageView, placeholderResId);

                showContentView();
            }
        });

        // If the view is gone by now, the error view is shown. The posted image step still runs.
        if (getView() == null) {
            showAndTrackErrorView(ErrorCode.HOME_SCREEN_ERROR, "View has been destroyed");
        }
    }

    /**
     * Reloads the video from its self href
     */
    private void loadRecent() {
        if (mGetVideoTask == null) {
            mGetVideoTask = new ContentFetcher();
        }

        // Depends on mRecent already being set by newInstance or onCreate, since its self href is
        // the request address.
        mGetVideoTask.getSingleVideoByHref2(getActivity(), mRecent.getSelfHref(), new TaskCallback<Video>() {
            @Override
            public void onSuccess(Video result) {
                // The fetched copy replaces the passed-in video before the views are filled.
                mRecent = result;
                onFragmentDataLoaded();
            }

            @Override
            public void onError(Exception ex) {
                // Every error is recorded. An invalidated session is handled separately; any other
                // error shows the error view with the exception message.
                CrashlyticsLogger.recordException(ex);
                if (ex instanceof SessionInvalidatedException) {
                    onSessionInvalidated();
                } else {
                    showAndTrackErrorView(ErrorCode.HOME_SCREEN_ERROR, ex.getMessage());
                }
            }

            @Override
            public void onCancelled() {
                // A cancelled request is only logged. The loader stays until a later resume loads
                // again.
                CrashlyticsLogger.logError("onCancelled");
            }
        });
    }
    //endregion

    //region AppLifecycle
    //region User Interaction Handling

    /**
     * Sets up and returns the view used by the fragment
     */
    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_info_page, container, false);
        // The loader stays up until the posted image step in onFragmentDataLoaded calls
        // showContentView.
        showLoaderView();
        mRootView = view;
        mOverlayLayout = mRootView.findViewById(R.id.layout_watchlist_overlay);

        mShowNameTextView = (TextView) mRootView.findViewById(R.id.txt_show_name);
        mSeasonEpisodeTextView = (TextView) mRootView.findViewById(R.id.txt_season_episode_numbers);
        mEpisodeNameTextView = (TextView) mRootView.findViewById(R.id.txt_episode_name);
        mEpisodeDescriptionTextView = (TextView) mRootView.findViewById(R.id.txt_episode_desc);
        mPlayEpisodeTextView = (TextView) mRootView.findViewById(R.id.txt_play_episode);
        mWatchLaterTextView = (TextView) mRootView.findViewById(R.id.txt_watch_later);

        mCustomImageView = (ImageView) mRootView.findViewById(R.id.img_video_thumbnail);

        mWatchLaterCheckBox = (CheckBox) mRootView.findViewById(R.id.chk_watchlist_add_remove);
        mCloseButton = (ImageButton) mRootView.findViewById(R.id.btn_close);
        mPlayButton = (ImageButton) mRootView.findViewById(R.id.btn_play);

        mPlayButtonLayout = (LinearLayout) mRootView.findViewById(R.id.layout_play_episode);
        mWatchLaterLayout = (LinearLayout) mRootView.findViewById(R.id.layout_watchlist_add_remove);

        // Links the controls to the host listener. Add and remove do nothing when mRecent is null,
        // but play passes mRecent as it is.
        final RecentActions clickListener = new RecentActions() {
            @Override
            public void onAddToWatchlist() {
                if (mRecent != null) {
                    mHomeActivityRecentListener.onVideoAdded(mRecent);
                }
            }

            @Override
            public void onRemoveFromWatchlist() {
                if (mRecent != null) {
                    mHomeActivityRecentListener.onVideoRemoved(mRecent);
                }
            }

            @Override
            public void onPlay(Video video) {
                mHomeActivityRecentListener.onVideo(video);
            }

        };

        View.OnClickListener watchLaterListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked;
                // A click on the checkbox has already toggled it, so its state is read directly.
                // Clicks on the layout or the label flip it here instead.
                if (v.getId() == R.id.chk_watchlist_add_remove) {
                    isChecked = ((CheckBox) v).isChecked();
                } else {
                    isChecked = !mWatchLaterCheckBox.isChecked();

                    // Flip the checkbox
                    mWatchLaterCheckBox.setChecked(isChecked = !mWatchLaterCheckBox.isChecked());
                }
                // Set the overlay text
                TextView text = (TextView) mOverlayLayout.findViewById(R.id.txt_watchlist_add_remove_label);
                // The overlay text follows the new state: the added message when checked, the
                // removed message otherwise.
                text.setText(mRootView.getResources().getString(isChecked ? R.string.added_to_my_watchlist : R.string.removed_from_my_watchlist));
                // Set hide on animation end
                Animation animation = AnimationUtils.loadAnimation(mRootView.getContext(), R.anim.watchlist_overlay_fade_in_out);
                // Hides the overlay when the fade-in-out animation ends.
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mOverlayLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mOverlayLayout.setVisibility(View.VISIBLE);
                mOverlayLayout.startAnimation(animation);
                //invoke the listeners
                if (isChecked) {
                    // Only the first add ever sets this preference flag and the custom analytics
                    // attribute; later adds skip both.
                    if (!AppPreferences.isFlagSet(getActivity(), "appboy_clicked_watch_later_episode")) {
                        AppPreferences.setFlagTrue(getActivity(), "appboy_clicked_watch_later_episode");
                        MediaAnalytics.setBrazeBooleanAttribute(getActivity(), getString(R.string.ab_custom_attributes_clicked_watchlisted), true);
                    }
                    clickListener.onAddToWatchlist();
                } else {
                    clickListener.onRemoveFromWatchlist();
                }
            }
        };

        // The layout, the checkbox and the label below all share one handler.
        mWatchLaterLayout.setOnClickListener(watchLaterListener);
        mWatchLaterCheckBox.setOnClickListener(watchLaterListener);

        View.OnClickListener playListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onPlay(mRecent);
            }
        };

        // The play button and its surrounding layout both play the current video.
        mPlayButton.setOnClickListener(playListener);
        mPlayButtonLayout.setOnClickListener(playListener);

        // The close button may not be in the layout; when it is, it acts like the back button.
        if (mCloseButton != null) {
            mCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        }

        mWatchLaterTextView.setOnClickListener(watchLaterListener);
        // When opened from a show page, the show name is not clickable; otherwise a tap calls
        // onVideoPlayed.
        if (!mIsFromShowPage) {
            mShowNameTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mHomeActivityRecentListener.onVideoPlayed(mRecent);
                }
            });
        }

        // Text, the checkbox background and the play icon are all tinted with the current theme
        // color.
        mShowNameTextView.setTextColor(ColorHelper.getThemeColor());
        mPlayEpisodeTextView.setTextColor(ColorHelper.getThemeColor());
        mWatchLaterCheckBox.setBackground(ColorHelper.tintDrawable(mWatchLaterCheckBox.getBackground(), ColorHelper.getThemeColor()));
        mPlayButton.setImageDrawable(ColorHelper.tintDrawable(mPlayButton.getDrawable(), ColorHelper.getThemeColor()));
        mWatchLaterTextView.setTextColor(ColorHelper.getThemeColor());

        return mRootView;
    }

    //endregion

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Get parent listeners
        try {
            // The host activity must implement VideoListener; a failed cast is thrown again with a
            // message naming the activity.
            mHomeActivityRecentListener = (VideoListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement IHomeActivityRecentListener");
        }
    }
    //endregion

    //region Model Creation
    public static RecentInfoFragment newInstance(Video recent, boolean isFromShowPage) {
        // Fields are set directly and also stored in the arguments. A fragment recreated by the
        // system starts with them unset, and onCreate then falls back to the arguments.
        RecentInfoFragment fragment = new RecentInfoFragment();
        fragment.mRecent = recent;
        fragment.mIsFromShowPage = isFromShowPage;
        Bundle args = new Bundle();
        args.putParcelable("info_video", recent);
        args.putBoolean("previous_activity", isFromShowPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields are unset only when the system recreated the fragment. The arguments are then
        // expected to be present.
        if (mRecent == null) {
            Bundle bundle = getArguments();
            mRecent = bundle.getParcelable("info_video");
            mIsFromShowPage = bundle.getBoolean("previous_activity");
        }

        // With no video from either source, the error view is shown.
        if (mRecent == null) {
            showAndTrackErrorView(ErrorCode.RECENT_COLLECTION_ERROR, "Recent bundle is null or empty");
        }
    }
    //endregion

    /**
     * Actions shared by the watchlist and play controls.
     */
    interface RecentActions {
        void onAddToWatchlist();
        void onRemoveFromWatchlist();
        /**
         * May receive null when the page has no video.
         */
        void onPlay(Video recent);
    }
}
