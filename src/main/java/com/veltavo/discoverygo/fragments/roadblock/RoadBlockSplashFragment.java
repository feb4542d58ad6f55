/*
 * Shows a roadblock splash page built from the Roadblock settings held by SettingsManager, with
 * four downloaded images and a looping background video chosen by device form. The two buttons
 * both go through onClick to onExploreClicked or onIgnoreClicked, which forward to the host
 * activity captured in onAttach. The host activity must therefore implement the sign-in listener
 * before either button is tapped. The video is set up when the view is built and again on every
 * resume.
 */
package com.veltavo.discoverygo.fragments.roadblock;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.Nullable;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.SettingsManager;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.listeners.RoadBlockActivityListener;
import com.veltavo.discoverygo.models.api.settings.Roadblock;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DeviceUtils;
import com.veltavo.discoverygo.util.ImageDownloadTask;

public abstract class RoadBlockSplashFragment extends BaseContentFragment implements View.OnClickListener, RoadBlockActivityListener.SignInListener {

    /**
     * Built from the runtime class, so a phone or tablet subclass instance gets the subclass's
     * simple name rather than this class's.
     */
    private final String TAG = CrashlyticsLogger.truncateTag(getClass().getSimpleName());

    /**
     * Host activity captured in onAttach; both button callbacks forward to it.
     */
    private RoadBlockActivityListener.SignInListener mRoadBlockActivitySplashListener;

    private ImageButton mRoadBlockSplashActButton;
    private ImageButton mRoadBlockSplashIgnoreButton;
    private ImageView mRoadBlockLogo;
    private ImageView mRoadBlockSplashCTA;
    private VideoView mVideoView;

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A page view is sent each time the view is created, before any settings are read.
        MediaAnalytics.sendShowViewEvent(getContext(), getString(R.string.analytics_pageview_roadblock_splash), getString(R.string.analytics_screentype_roadblock_splash), null);

        View view = inflater.inflate(R.layout.fragment_roadblock_splash, container, false);

        SettingsManager.getRequests();
        Roadblock roadblock = SettingsManager.getRoadblock2();
        // With no roadblock the images, button fields and click listeners are all skipped; the
        // video step below still runs and does its own null check.
        if(roadblock != null) {

            mRoadBlockLogo = (ImageView) view.findViewById(R.id.roadblock_splash_logo);
            // Each of the four views gets its own download task, started with the URL for that
            // slot.
            new ImageDownloadTask(mRoadBlockLogo).execute(roadblock.getSplashLogoImageUrl());

            mRoadBlockSplashCTA = (ImageView) view.findViewById(R.id.roadblock_splash_cta);
            new ImageDownloadTask(mRoadBlockSplashCTA).execute(roadblock.getSplashDescriptionImageUrl());

            mRoadBlockSplashActButton = (ImageButton) view.findViewById(R.id.roadblock_splash_act_button);
            new ImageDownloadTask(mRoadBlockSplashActButton).execute(roadblock.getSplashButtonImageUrl());

            mRoadBlockSplashIgnoreButton = (ImageButton) view.findViewById(R.id.roadblock_splash_ignore_button);
            new ImageDownloadTask(mRoadBlockSplashIgnoreButton).execute(roadblock.getSplashButtonDismissImageUrl());

            mRoadBlockSplashActButton.setOnClickListener(this);
            mRoadBlockSplashIgnoreButton.setOnClickListener(this);
        }

        mVideoView = (VideoView) view.findViewById(R.id.videoView);
        playRoadBlockVideo(mVideoView);

        return view;
    }

    /**
     * Reads the roadblock from SettingsManager on each call rather than reusing the one from view
     * creation; with no roadblock the video view is left untouched.
     */
    private void playRoadBlockVideo(VideoView videoView) {
        SettingsManager.getRequests();
        Roadblock roadBlock = SettingsManager.getRoadblock2();
        if(roadBlock != null) {
            String url = null;

            // Phones use the portrait media URL and tablets the landscape one, so a tablet plays
            // getBackgroundMediaLandscapeUrl; any other device form keeps url null.
            switch(DeviceUtils.getDeviceForm(getContext())) {
                case Phone:
                    url = roadBlock.getBackgroundMediaPortraitUrl();
                    break;
                case Tablet:
                    url = roadBlock.getBackgroundMediaLandscapeUrl();
                    break;
                default:
                    break;
            }

            videoView.setVideoPath(url);
            videoView.start();
            // Loop the background video
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.start();
                }
            });
        }
    }

    /**
     * The cast fails here, at attach time, if the host activity does not implement SignInListener,
     * and is rethrown with the activity's description in the message.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            mRoadBlockActivitySplashListener = (RoadBlockActivityListener.SignInListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IRoadBlockActivityListener.ISplashActivityListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after view creation on first display too, so the path is set and the video started
        // on each resume.
        playRoadBlockVideo(mVideoView);
    }

    @Override
    public final void onExploreClicked() {
        // Joins screen type and explore label with a pipe: a screen type A and label B give "A|B".
        String analyticsLabelRedirect = String.format("%s|%s", getString(R.string.analytics_screentype_roadblock_splash), getString(R.string.analytics_label_roadblock_explore));
        MediaAnalytics.sendAnalyticsEvent(MediaAnalytics.AnalyticsEvent.createNavigationEvent(getContext(), getString(R.string.analytics_action_roadblock_explore), analyticsLabelRedirect));
        // Forwarded only after the navigation event is sent, so tracking happens before the host
        // reacts.
        mRoadBlockActivitySplashListener.onExploreClicked();
    }

    @Override
    public final void onIgnoreClicked() {
        // Unlike explore, ignore sends no analytics event and only forwards to the host.
        mRoadBlockActivitySplashListener.onIgnoreClicked();
    }

    @Override
    public void onClick(View view) {
        // Any other id falls to the default case and is ignored.
        switch(view.getId()) {
            case R.id.roadblock_splash_act_button:
                onExploreClicked();
                break;
            case R.id.roadblock_splash_ignore_button:
                onIgnoreClicked();
                break;
            default:
                break;
        }
    }
}
