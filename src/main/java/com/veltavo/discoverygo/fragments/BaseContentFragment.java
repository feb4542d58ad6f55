package com.veltavo.discoverygo.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.activities.BaseActivity;
import com.veltavo.discoverygo.controls.requests.AccessToken;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DeviceUtils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A base container for fragment-based content delegation
 */
public abstract class BaseContentFragment extends Fragment {

    /**
     * Container that holds the view created by onCreateDelegateView.
     */
    private ViewGroup mContainer;
    private ProgressBar mProgressBar;

    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Starts false in onCreate and is reset to false by onAuthenticationChanged and by subclasses
     * that start a new load. Subclasses set it to true only once their content is shown.
     */
    private AtomicBoolean mIsFragmentDataLoaded = new AtomicBoolean(false);

    /**
     * Keep track of the current entitlement token so that if it changes
     * (i.e. from logging out or signing in on another screen) we can reload the
     * content on resume.
     */
    private String mCurrentEntitlementToken;

    /**
     * Pixel offset of R.dimen.default_elevation. It is read once in onCreate and is zero until
     * then.
     */
    public int mDefaultElevation;

    /**
     * Keep track of the last video that was requested to play so that if the user comes back
     * to this fragment we can check if the watch progress of that particular video has changed.
     */
    private IVideoContentModel mLastVideoClicked;

    private Handler mUiHandler;


    // -- CREATE

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every new instance starts as not loaded, so subclasses that check the flag in onResume
        // load on their first resume.
        setIsFragmentDataLoaded(false);

        // Store the current auth token so that when resuming from background or on create,
        // we can see if that token has changed and whether we need to reload the content.
        updateCurrentEntitlementToken();

        // The default elevation
        mDefaultElevation = getResources().getDimensionPixelOffset(R.dimen.default_elevation);
    }

    /**
     * Final so every subclass gets the shared layout with the progress bar and container.
     * Subclasses supply their content only through onCreateDelegateView.
     */
    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        View baseLayout = inflater.inflate(R.layout.fragment_discovery,
                container, false);

        mContainer = (ViewGroup) baseLayout.findViewById(R.id.container_fragment_layout);
        mProgressBar = (ProgressBar) baseLayout.findViewById(R.id.custom_progressbar);
        // The delegate view must be returned without a parent, because addView throws if the child
        // is already attached elsewhere.
        mContainer.addView(onCreateDelegateView(inflater, mContainer, savedInstanceState));
        return baseLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload if the entitlement token changed while paused
        AccessToken accessToken = AuthManager.getInstance().mEntitlementToken;
        // A null on either side counts as a change. While signed out, both values are null, so
        // onAuthenticationChanged runs on every resume.
        if (getCurrentEntitlementToken() == null || accessToken == null || !getCurrentEntitlementToken().equals(accessToken.getAccessToken())) {

            CrashlyticsLogger.logError("onResume: Authentication Changed");

            onAuthenticationChanged();
        }

        // The last clicked video is never cleared here, so its progress is re-checked on every
        // later resume until another video replaces it.
        if (getLastVideoClicked() != null) {
            onVideoProgressChangedListener(getLastVideoClicked());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The token is saved when leaving, so onResume only reacts to changes made while the
        // fragment was paused.
        updateCurrentEntitlementToken();

    }

    @Override
    public void onDestroyView() {
        // Clear View's
        mContainer = null;
        // After the views are released, showLoaderView and showContentView only log a warning.
        mProgressBar = null;

        CrashlyticsLogger.logInfo2("onDestroyView");

        super.onDestroyView();
    }


    // -- ABSTRACT

    /**
     * Subclasses should implement this method for custom view layout.
     */
    protected abstract View onCreateDelegateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);


    // -- AUTHENTICATION

    /**
     * Stores the current auth token so that when resuming from background,
     * we can see if that token has changed and whether we need to reload the content.
     */
    private void updateCurrentEntitlementToken() {
        AccessToken accessToken = AuthManager.getInstance().mEntitlementToken;
        mCurrentEntitlementToken = (accessToken != null) ? accessToken.getAccessToken() : null;
    }

    public String getCurrentEntitlementToken() {
        return mCurrentEntitlementToken;
    }

    /**
     * Called during onResume() if the access token has changed from the one used previously.
     */
    public void onAuthenticationChanged() {
        // The previous value is kept only for the log lines below, because the field is
        // overwritten next.
        String oldCurrentEntitlementToken = mCurrentEntitlementToken;
        updateCurrentEntitlementToken();

        // Mark the content as not loaded so it is reloaded.
        setIsFragmentDataLoaded(false);

        // Token values are not written to the log, only whether one is present.
        CrashlyticsLogger.logError(String.format("onAuthenticationChanged - Old token: %s",
                oldCurrentEntitlementToken != null ? "<redacted>" : null));
        CrashlyticsLogger.logError(String.format("onAuthenticationChanged - New token: %s",
                mCurrentEntitlementToken != null ? "<redacted>" : null));


    }


    // -- UTILS

    // starts an activity with the default transition
    public void startActivity(@NonNull Activity activity, Intent intent) {
        startActivity(activity, intent, R.anim.fade_in, R.anim.fade_out);
    }

    // starts an activity with specified transitions
    public void startActivity(@NonNull Activity activity, Intent intent,
                              int enterAnim, int exitAnim) {

        activity.startActivity(intent);
        // This must come right after startActivity to apply to that transition.
        activity.overridePendingTransition(enterAnim, exitAnim);
    }

    public boolean isFragmentDataLoaded() {
        return mIsFragmentDataLoaded.get();
    }

    public void setIsFragmentDataLoaded(boolean isFragmentDataLoaded) {
        this.mIsFragmentDataLoaded.set(isFragmentDataLoaded);
    }

    public DeviceForm getDeviceForm(Context context) {
        return DeviceUtils.getDeviceForm(context);
    }


    // -- LAYOUTS

    public void showLoaderView() {
        // Covers calls made before onCreateView or after onDestroyView, such as a load callback
        // that finishes late.
        if (mContainer == null || mProgressBar == null) {
            CrashlyticsLogger.logWarning("Could not show loader: layouts appear to be null!");
            return;
        }

        // INVISIBLE rather than GONE keeps the content laid out while the progress bar shows.
        mContainer.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        CrashlyticsLogger.logInfo2("showLoaderView Loading Fragment");
    }

    public final void showContentView() {
        if (mContainer == null || mProgressBar == null) {
            CrashlyticsLogger.logWarning("Could not show content: layouts appear to be null!");
            return;
        }

        mContainer.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        CrashlyticsLogger.logInfo2("showContentView Finished Loading Fragment");
    }

    protected final void showErrorView(ErrorCode errorCode, String message) {
        showErrorView(errorCode, message, null);
    }

    protected final void showErrorView(ErrorCode errorCode, String message, Map dimensionsMap) {
        FragmentActivity activity = getActivity();
        // Only a BaseActivity host shows the error. Any other host only gets a warning logged, and
        // nothing is shown.
        if (activity != null &&
                activity instanceof BaseActivity) {
            ((BaseActivity) activity).showErrorView(errorCode, message, dimensionsMap);
        } else {
            CrashlyticsLogger.logWarning("Could not propagate error up to host activity");
        }
    }

    public final void showAndTrackErrorView(ErrorCode errorCode, String errorMessage) {
        showAndTrackErrorView(errorCode, errorMessage, null, null);
    }

    protected final void showAndTrackErrorView(ErrorCode errorCode, String errorMessage, Map dimensionsMap) {
        showAndTrackErrorView(errorCode, errorMessage, dimensionsMap, null);
    }

    public final void showAndTrackErrorView(ErrorCode errorCode, String errorMessage, Map dimensionsMap, String event) {
        FragmentActivity activity = getActivity();
        if (activity != null &&
                activity instanceof BaseActivity) {
            ((BaseActivity) activity).showAndTrackErrorView(errorCode, errorMessage, dimensionsMap, event);
        } else {
            CrashlyticsLogger.logWarning("Could not propagate error up to host activity");
        }
    }

    public final void trackError(ErrorCode errorCode) {
        FragmentActivity activity = getActivity();
        if (activity != null &&
                activity instanceof BaseActivity) {
            ((BaseActivity) activity).trackError(errorCode);
        } else {
            CrashlyticsLogger.logWarning("Could not propagate error up to host activity");
        }
    }

    public final void onSessionInvalidated() {
        FragmentActivity activity = getActivity();
        if (activity != null &&
                activity instanceof BaseActivity) {
            ((BaseActivity) activity).onSessionInvalidated();
        } else {
            CrashlyticsLogger.logWarning("Could not obtain host activity");
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public final boolean isActivityDestroyed() {
        Activity activity = getActivity();
        // No host counts as destroyed. isDestroyed exists only from API 17, so older devices rely
        // on isFinishing alone.
        return activity == null || activity.isFinishing() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }


    // -- LOADING

    /**
     * Method that is called when all the data has been successfully loaded into the fragment.
     * If subclasses have their own implementation, they should be sure to kick off the
     * {@link BaseContentFragment#showContentView()} method.
     */
    protected void onFragmentDataLoaded() {
        // Throws so that a subclass calling this without overriding it fails at once. Overrides
        // must not call super.
        throw new IllegalStateException("super.onFragmentDataLoaded() cannot be called");
    }

    public IVideoContentModel getLastVideoClicked() {
        return mLastVideoClicked;
    }

    public void setLastVideoClicked(IVideoContentModel mLastVideoClicked) {
        this.mLastVideoClicked = mLastVideoClicked;
    }

    /**
     * Called from onResume with the last clicked video. This base version only logs.
     */
    public void onVideoProgressChangedListener(@NonNull IVideoContentModel videoModel) {
        CrashlyticsLogger.logInfo2(String.format("onVideoProgressChangedListener(%s - %s",
                videoModel.getId(), videoModel.getName()));
    }

    /**
     * Created on first use and bound to the main looper, so posted work runs on the UI thread
     * whichever thread posts it.
     */
    public Handler getUiHandler() {
        if (mUiHandler == null) {
            mUiHandler = new Handler(Looper.getMainLooper());
        }

        return mUiHandler;
    }
}
