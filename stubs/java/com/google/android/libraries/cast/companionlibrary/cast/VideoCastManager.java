// Stand-in for the Cast Companion Library's VideoCastManager (never published to a registry): only
// the members the app calls. A plain stand-in for a cast device session: no route is discovered
// and no device connects by itself. A test plays the device: reportConnected and reportDisconnected
// tell the consumers, as the library does when a device connects or is lost, and
// onApplicationConnected (the receiver app's launch) attaches a media channel, idle until a load,
// which it keeps. The other calls that need a device throw NoConnectionException. Keeps no state
// beyond that, the application id, the enabled feature flags, the count of screens in the
// foreground, the active track ids and the registered consumers.
package com.google.android.libraries.cast.companionlibrary.cast;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.BaseCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.callbacks.VideoCastConsumer;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.CastException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.NoConnectionException;
import com.google.android.libraries.cast.companionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class VideoCastManager {
    private static VideoCastManager sInstance;

    protected String mApplicationId;
    /** No route discovery here: stays null. */
    protected MediaRouter mMediaRouter;
    /** No device session here: stays null. */
    protected GoogleApiClient mApiClient;

    private int mFeatures;
    private int mVisibleUiCount;
    private long[] mActiveTrackIds = new long[0];
    private final Set<VideoCastConsumer> mVideoConsumers = new CopyOnWriteArraySet<>();
    private final Set<BaseCastConsumer> mBaseConsumers = new CopyOnWriteArraySet<>();
    private volatile boolean mConnected;
    private volatile RemoteMediaPlayer mRemoteMediaPlayer;
    private volatile MediaInfo mLoadedMedia;

    protected VideoCastManager(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        mApplicationId = applicationId;
    }

    public static synchronized VideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        if (sInstance == null) {
            sInstance = new VideoCastManager(context, applicationId, targetActivity, dataNamespace);
        }
        return sInstance;
    }

    public void enableFeatures(int features) {
        mFeatures = features;
    }

    public boolean isAnyRouteAvailable() {
        return false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return false;
    }

    /** Null until the receiver app's media channel is attached. */
    public RemoteMediaPlayer getRemoteMediaPlayer() {
        return mRemoteMediaPlayer;
    }

    public int getPlaybackStatus() {
        return mRemoteMediaPlayer == null ? MediaStatus.PLAYER_STATE_UNKNOWN : MediaStatus.PLAYER_STATE_IDLE;
    }

    public int getIdleReason() {
        return MediaStatus.IDLE_REASON_NONE;
    }

    /** No status without a device. */
    public MediaStatus getMediaStatus() {
        return null;
    }

    /** Kept for the next session; none starts here. */
    public void setActiveTrackIds(long[] trackIds) {
        mActiveTrackIds = trackIds;
    }

    public void togglePlayback() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public void seekAndPlay(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public long getMediaTimeRemaining() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public boolean isRemoteMediaPlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public boolean isRemoteMediaPaused() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    public boolean isMute() throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    /** The media last loaded on the connected device. */
    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        if (!mConnected) {
            throw new NoConnectionException();
        }
        return mLoadedMedia;
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        if (!mConnected) {
            throw new NoConnectionException();
        }
        mLoadedMedia = media;
    }

    public void sendDataMessage(String message) throws TransientNetworkDisconnectionException, NoConnectionException {
        throw new NoConnectionException();
    }

    /** The receiver app runs: its media channel is attached and the consumers are told. */
    public void onApplicationConnected(ApplicationMetadata appMetadata, String applicationStatus, String sessionId, boolean wasLaunched) {
        mRemoteMediaPlayer = new RemoteMediaPlayer();
        for (VideoCastConsumer consumer : mVideoConsumers) {
            consumer.onApplicationConnected(appMetadata, sessionId, wasLaunched);
        }
    }

    /** A device connected: the consumers are told (on the main thread, as the library does). */
    public void reportConnected() {
        mConnected = true;
        for (BaseCastConsumer consumer : mBaseConsumers) {
            consumer.onConnected();
        }
        for (VideoCastConsumer consumer : mVideoConsumers) {
            consumer.onConnected();
        }
    }

    /** The device is gone with its media: the consumers are told. */
    public void reportDisconnected() {
        mConnected = false;
        mRemoteMediaPlayer = null;
        mLoadedMedia = null;
        for (BaseCastConsumer consumer : mBaseConsumers) {
            consumer.onDisconnected();
        }
        for (VideoCastConsumer consumer : mVideoConsumers) {
            consumer.onDisconnected();
        }
    }

    /** No device is ever selected, so there is nothing to tear down. */
    public void onDeviceUnselected() {
    }

    /** No device is ever connected. */
    public String getDeviceName() {
        return null;
    }

    /** No route selector here: the button is left as it is. */
    public void addMediaRouterButton(MediaRouteButton button) {
    }

    /** No route selector here: the menu's item is returned as it is. */
    public MenuItem addMediaRouterButton(Menu menu, int menuResourceId) {
        return menu.findItem(menuResourceId);
    }

    /** Counts the app's screens in the foreground. */
    public synchronized void incrementUiCounter() {
        mVisibleUiCount++;
    }

    public synchronized void decrementUiCounter() {
        if (mVisibleUiCount > 0) {
            mVisibleUiCount--;
        }
    }

    public void addVideoCastConsumer(VideoCastConsumer consumer) {
        if (consumer != null) {
            mVideoConsumers.add(consumer);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumer consumer) {
        mVideoConsumers.remove(consumer);
    }

    public void addBaseCastConsumer(BaseCastConsumer consumer) {
        if (consumer != null) {
            mBaseConsumers.add(consumer);
        }
    }

    public void removeBaseCastConsumer(BaseCastConsumer consumer) {
        mBaseConsumers.remove(consumer);
    }
}
