/*
 * Shows a first-use overlay that moves its own cast button over the on-screen point of the real
 * cast icon passed in its arguments. onResume positions the overlay until placement succeeds. The
 * overlay closes when the user taps OK or a cast connection is made, and closes at once without
 * fading if the computed offset fails a sanity check. The host activity must implement
 * IShowcaseFragmentListener and is told only about faded closes.
 */
package com.veltavo.discoverygo.chromecast;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DeviceUtils;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.DataCastConsumerImpl;

public class ShowcaseFragment extends BaseContentFragment {

    public static final String BUNDLE_CHROMECAST_ICON_LOCATION = "chromecast_icon_location";
    public static final int SHOWCASE_FADE_DURATION = 350;

    private String TAG = CrashlyticsLogger.getTag(getClass());
    /**
     * Cast consumer registered while the overlay is shown, kept so it can be removed on a re-show
     * and in onDestroyView.
     */
    private DataCastConsumerImpl mShowcaseCloseWatcher;
    private IShowcaseFragmentListener mShowcaseFragmentListener;

    /**
     * Stores the screen point in the arguments; showShowcase throws if the point is missing.
     */
    public static Fragment newInstance(Point pointOfCastIconOnScreen) {
        Fragment showcaseFragment = new ShowcaseFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(BUNDLE_CHROMECAST_ICON_LOCATION, pointOfCastIconOnScreen);

        showcaseFragment.setArguments(bundle);
        return showcaseFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The listener is the host activity itself; an activity that does not implement it
            // fails at attach time with a descriptive ClassCastException.
            mShowcaseFragmentListener = (IShowcaseFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IShowcaseFragmentListener");
        }
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View showcase = inflater.inflate(R.layout.fragment_showcase, container, false);
        View okButton = showcase.findViewById(R.id.cast_ftu_ok);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close(true);
            }
        });

        return showcase;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped once placement has succeeded and marked the data loaded, so returning to the
        // fragment does not place the overlay again; a failed placement leaves the flag false.
        if (!isFragmentDataLoaded()) {
            showShowcase();
        }
    }

    private void showShowcase() {
        // Called from onResume, so the view and arguments already exist; the cast manager must
        // have been initialized, or getInstance returns null here.
        final View showcaseView = getView();
        final Point targetCoords = getArguments().getParcelable(BUNDLE_CHROMECAST_ICON_LOCATION);
        if (targetCoords == null) {
            throw new RuntimeException("You must provide a valid point for the Chromecast Icon!");
        }

        final View castFTUContainer = showcaseView.findViewById(R.id.cast_icon_holder);
        final MediaRouteButton castFTUIcon = (MediaRouteButton) showcaseView.findViewById(R.id.cast_ftu_icon);

        DiscoveryCastManager.getInstance().addMediaRouterButton(castFTUIcon);
        // Move the showcase icon over the target cast icon once it has been laid out
        castFTUIcon.post(new Runnable() {
            @Override
            public void run() {
                // Offset = target point minus the button's center on screen. For a target of
                // (1000, 100) and a 96 by 96 button at (300, 800), the center is (348, 848) and
                // the offset is (652, -748).
                int[] positionToDisplayIcon = new int[2];
                castFTUIcon.getLocationOnScreen(positionToDisplayIcon);

                int[] deltaPositionToCastIcon = new int[2];
                deltaPositionToCastIcon[0] = targetCoords.x - (positionToDisplayIcon[0] + (castFTUIcon.getMeasuredWidth() / 2));
                deltaPositionToCastIcon[1] = targetCoords.y - (positionToDisplayIcon[1] + (castFTUIcon.getMeasuredHeight() / 2));

                // Translating the container rather than the button moves the whole icon holder by
                // the offset.
                if (targetCoordinatesMakeSense(castFTUIcon.getContext(), deltaPositionToCastIcon)) {
                    castFTUContainer.setTranslationX(deltaPositionToCastIcon[0]);
                    castFTUContainer.setTranslationY(deltaPositionToCastIcon[1]);

                    setIsFragmentDataLoaded(true);
                }
                else {
                    CrashlyticsLogger.logWarning("The calculated coordinates of the target cast icon location do not make sense!");

                    setIsFragmentDataLoaded(false);
                    // An implausible offset hides the overlay instantly, and the listener is not
                    // notified.
                    close(false);
                    return;
                }
            }
        });

        // Removes the consumer from an earlier show before registering a new one, so repeated
        // calls leave only one watcher attached.
        if (mShowcaseCloseWatcher != null) {
            DiscoveryCastManager.getInstance().removeBaseCastConsumer(mShowcaseCloseWatcher);
        }
        mShowcaseCloseWatcher = new DataCastConsumerImpl() {
            @Override
            public void onConnected() {
                // Any cast connection closes the overlay with a fade, which also notifies the
                // host.
                close(true);
            }
        };
        DiscoveryCastManager.getInstance().addBaseCastConsumer(mShowcaseCloseWatcher);
    }

    /**
     * Accepts an offset only if both parts are nonzero, it moves right by at least half the screen
     * width, and its vertical part is at most a quarter of the screen height. On a 1080 by 1920
     * screen, (652, -748) passes because 652 ≥ 540 and -748 ≤ 480.
     */
    private boolean targetCoordinatesMakeSense(Context context, int[] targetCoords) {
        return (targetCoords[0] != 0
                && targetCoords[1] != 0
                && targetCoords[0] >= DeviceUtils.getScreenSize(context).x / 2
                && targetCoords[1] <= DeviceUtils.getScreenSize(context).y / 4);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the connection watcher when the view goes away, so later connections stop
        // calling close for this fragment.
        DiscoveryCastManager.getInstance().removeBaseCastConsumer(mShowcaseCloseWatcher);
    }

    /**
     * Animates the root view to transparent over SHOWCASE_FADE_DURATION ms, or instantly when not
     * fading, then hides it. Only a faded close notifies the listener, and nothing happens when
     * the view is already gone.
     */
    private void close(final boolean withFading) {
        CrashlyticsLogger.logError(String.format("close(%s)", withFading));

        if (getView() != null) {
            final ViewPropertyAnimator animator = getView().animate();
            animator.alpha(0f)
                    .setDuration(withFading ? SHOWCASE_FADE_DURATION : 0)
                    .setStartDelay(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (withFading) {
                                mShowcaseFragmentListener.onShowcaseFinish(withFading);
                            }
                            if (getView() != null) {
                                getView().setVisibility(View.GONE);
                            }
                        }
                    })
                    .start();
        }
    }

    /**
     * Implemented by the host activity; close(true) calls it with true once the fade ends.
     */
    public interface IShowcaseFragmentListener {
        void onShowcaseFinish(boolean withFading);
    }
}
