package com.veltavo.discoverygo.tracking;

import android.view.View;

import com.appboy.Appboy;
import com.appboy.models.IInAppMessage;
import com.appboy.models.MessageButton;
import com.appboy.ui.inappmessage.InAppMessageCloser;
import com.appboy.ui.inappmessage.InAppMessageOperation;
import com.appboy.ui.inappmessage.listeners.IInAppMessageManagerListener;
import com.veltavo.discoverygo.factory.BrazeNotificationFactory;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

/**
 * Callers must keep isVideoPlayerActivity current, because beforeInAppMessageDisplayed reads it
 * for every message.
 */
public class AppboyInAppMessageListener implements IInAppMessageManagerListener {
    private static String TAG = CrashlyticsLogger.getTag(AppboyInAppMessageListener.class);

    private static AppboyInAppMessageListener mInstance;
    public boolean mEnabled;

    public boolean isVideoPlayerActivity;

    /**
     * The first call also runs the constructor, which installs BrazeNotificationFactory. Later
     * calls reuse the instance and do not install it again.
     */
    public static AppboyInAppMessageListener getInstance() {
        if(mInstance == null) {
            mInstance = new AppboyInAppMessageListener();
        }
        return mInstance;
    }

    private AppboyInAppMessageListener() {
        Appboy.setCustomAppboyNotificationFactory(new BrazeNotificationFactory());
    }

    /**
     * Called before an in-app message is displayed. Messages are delayed while the video
     * player is active, otherwise they are shown right away.
     */
    @Override
    public InAppMessageOperation beforeInAppMessageDisplayed(IInAppMessage inAppMessage) {
        return isVideoPlayerActivity ? InAppMessageOperation.DISPLAY_LATER : InAppMessageOperation.DISPLAY_NOW;
    }

    /**
     * Called after an in-app message has been displayed.
     */
    @Override
    public void afterInAppMessageViewOpened(View inAppMessageView, IInAppMessage inAppMessage) {
    }

    /**
     * Called after an in-app message has been closed.
     */
    @Override
    public void afterInAppMessageViewClosed(IInAppMessage inAppMessage) {
    }

    /**
     * Called when the button of a in-app message has been clicked.
     */
    @Override
    public boolean onInAppMessageButtonClicked(IInAppMessage inAppMessage, MessageButton button, InAppMessageCloser inAppMessageCloser) {
        // Returning false leaves the button action to the Braze SDK's default handling.
        return false;
    }

    @Override
    public void beforeInAppMessageViewClosed(View inAppMessageView, IInAppMessage inAppMessage) {
    }

    @Override
    public void beforeInAppMessageViewOpened(View inAppMessageView, IInAppMessage inAppMessage) {

    }

    /**
     * Called whenever a new in-app message gets received.
     */
    @Override
    public boolean onInAppMessageReceived(IInAppMessage inAppMessage) {
        // Returning false keeps the message. Returning true would discard it.
        return false;
    }

    /**
     * Called when the in-app message gets clicked
     */
    @Override
    public boolean onInAppMessageClicked(IInAppMessage inAppMessage, InAppMessageCloser inAppMessageCloser) {
        // Returning false lets the SDK run its default click action.
        return false;
    }

    @Override
    public void onInAppMessageDismissed(IInAppMessage inAppMessage) {

    }

}
