/*
 * Batches analytics events in one shared EventQueue and uploads them through an EventUploader on a
 * repeating RxJava timer. Trackers from the create methods write into that queue and carry this
 * manager's client and product attributes. A tick that finds events blocks the primary queue and
 * sends the whole list. On success the callback clears and unblocks the queue and stops the timer
 * once it is empty; on failure it lengthens the period with exponential backoff. The constructor
 * starts the timer, and ensureTimerStarted restarts it when it is needed.
 */
package com.veltavo.analytics;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;

import com.veltavo.events.model.AdEvent;
import com.veltavo.events.model.AppInfo;
import com.veltavo.events.model.AttributionEvent;
import com.veltavo.events.model.AuthenticationEvent;
import com.veltavo.events.model.ClientAttributes;
import com.veltavo.events.model.EventQueue;
import com.veltavo.events.model.PlaybackEvent;
import com.veltavo.events.model.ShowEvent;
import com.veltavo.events.beacon.AdBeacon;
import com.veltavo.events.beacon.AdBreakBeacon;
import com.veltavo.events.beacon.MediaBeacon;
import com.veltavo.events.upload.EventUploader;
import com.veltavo.events.upload.UploadCallback;
import com.veltavo.models.api.EventConfiguration;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public final class EventManager {
    public static final int DEFAULT_BUNDLE_LIMIT = 100;
    public static final int DEFAULT_QUEUE_LIMIT = 500;
    public static final int DEFAULT_TIMER_INTERVAL_IN_S = 5;
    public static final int MAX_TIMER_INTERVAL_IN_S = 120; // 2 mins max to retry

    private static final int API_ERROR_THRESHOLD = 3;

    /**
     * Last backoff period set, in seconds, already capped at MAX_TIMER_INTERVAL_IN_S.
     */
    protected int _currentExponentialBackoffIntervalInS;

    private AdEvent ad;
    private AttributionEvent session;
    private MediaBeacon videoView;
    private PlaybackEvent playback;
    private ShowEvent show;
    private AdBreakBeacon adBreak;
    private AdBeacon adBeacon;

    public EventQueue eventsQueue = new EventQueue(DEFAULT_BUNDLE_LIMIT, DEFAULT_QUEUE_LIMIT);
    private io.reactivex.disposables.Disposable timer;
    public ClientAttributes clientAttributes;
    public AppInfo productAttributes;
    EventUploader httpService;
    private EventConfiguration config;

    public EventManager(EventConfiguration config, ClientAttributes clientAttributes,
                        AppInfo productAttributes, EventUploader httpService) {
        this.clientAttributes = clientAttributes;
        this.productAttributes = productAttributes;
        this.httpService = httpService;
        this.config = config;
        this.ensureTimerStarted();
    }

    /**
     * Starts the timer if needed, since the timer stops whenever a successful send leaves the
     * queue empty.
     */
    public final AdEvent createAdTracker() {
        this.ensureTimerStarted();
        final AdEvent ad = new AdEvent(eventsQueue);
        ad.clientAttributes = clientAttributes;
        ad.productAttributes = productAttributes;
        return ad;
    }

    /**
     * Unlike the ad, content and playback factories, this one does not start the timer, so its
     * events wait for a timer started elsewhere.
     */
    public final AdBeacon createAdBeaconTracker() {
        final AdBeacon ad = new AdBeacon(eventsQueue);
        ad.clientAttributes = clientAttributes;
        ad.productAttributes = productAttributes;
        return ad;
    }

    public final MediaBeacon createVideoViewTracker() {
        final MediaBeacon video = new MediaBeacon(eventsQueue);
        video.clientAttributes = clientAttributes;
        video.productAttributes = productAttributes;
        return video;
    }

    public final AuthenticationEvent createContentTracker() {
        this.ensureTimerStarted();
        final AuthenticationEvent content = new AuthenticationEvent(eventsQueue);
        content.clientAttributes = clientAttributes;
        content.productAttributes = productAttributes;
        return content;
    }

    public final PlaybackEvent createPlaybackTracker() {
        this.ensureTimerStarted();
        final PlaybackEvent playback = new PlaybackEvent(eventsQueue);
        playback.clientAttributes = clientAttributes;
        playback.productAttributes = productAttributes;
        return playback;
    }

    /**
     * Drops every queued event, sent or not.
     */
    public final void flushEventQueue() {
        eventsQueue.clearAll();
    }

    public final synchronized void stopTimer() {
        // Disposing ends the interval subscription, and setting the field to null lets
        // ensureTimerStarted schedule a new one.
        if (timer != null)
            timer.dispose();
        timer = null;
    }

    public final synchronized void ensureTimerStarted() {
        if (timer == null) {
            startPolling();
        }
    }

    private synchronized void startPolling() {
        stopTimer();
        // Uses the configured batch interval, or 5 seconds with no config; this also drops any
        // backoff period.
        scheduleTimer(config != null ? config.getBatchIntervalInS() : DEFAULT_TIMER_INTERVAL_IN_S, _eventHandler);
    }

    protected final synchronized void setExponentialBackoffInterval(int interval) {
        _currentExponentialBackoffIntervalInS = interval > MAX_TIMER_INTERVAL_IN_S ?
                MAX_TIMER_INTERVAL_IN_S : interval;
        System.out.println("DiscoveryEventManager setExponentialBackoffInterval _currentExponentialBackoffIntervalInS: " + _currentExponentialBackoffIntervalInS);

        stopTimer();
        scheduleTimer(_currentExponentialBackoffIntervalInS, _eventHandler);
    }

    protected UploadCallback _eventHandler = new UploadCallback() {

        @Override
        public void onComplete() {
            // After a run of failures, polling returns to the configured period.
            if (_errorCount > 0) {
                startPolling();
            }
            _errorCount = 0;
            System.out.println("DiscoveryEventManager onSuccess events sent!");
            eventsQueue.clear();
            eventsQueue.blockPrimaryQueue(false);
            boolean isEmpty = eventsQueue.getList().isEmpty();
            // With an empty queue the timer stops until the constructor or one of the ad, content
            // or playback tracker factories starts it again.
            if (isEmpty) {
                System.out.println("DiscoveryEventManager clearSentEvents empty queue stop polling");
                stopTimer(); // Stop trying to send if we have nothing to send
            }
        }

        @Override
        public void onFailure(Exception e) {
            // Counts consecutive failures; onComplete resets it to zero.
            ++_errorCount;
            System.out.println("DiscoveryEventManager onError count: " + _errorCount);

            // The period is 5 raised to the failure count: 1, 2 and 3 failures give 5, 25 and 120
            // seconds (125 capped), and later failures stay at 120.
            setExponentialBackoffInterval((int) Math.pow(DEFAULT_TIMER_INTERVAL_IN_S, _errorCount));

            if (_errorCount > API_ERROR_THRESHOLD)
                eventsQueue.blockPrimaryQueue(true); // block the primary queue after repeated failures
            httpService.onError(e);
        }
    };

    int _errorCount = 0;

    /**
     * Called only from synchronized methods right after stopTimer, so the old subscription is
     * disposed first. Observable.interval waits one full period before the first tick, then ticks
     * every period, each handled on a new thread.
     */
    private void scheduleTimer(int interval, final UploadCallback eventHandler) {
        long timeStep = (long)interval;
        try {
            timer = Observable.interval(timeStep, TimeUnit.SECONDS)
                    .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long xxxxx) throws Exception {
                            if (eventsQueue != null && eventsQueue.size() > 0) {
                                System.out.println("DiscoveryEventManager queue size: " + eventsQueue.size());
                                // Stays set until onComplete calls blockPrimaryQueue(false).
                                eventsQueue.blockPrimaryQueue(true);
                                httpService.sendEvents(eventsQueue.getList(), eventHandler, Calendar.getInstance().getTimeInMillis());
                            } else {
                                System.out.println("DiscoveryEventManager nothing to process");
                            }
                            // Runs on every tick, whether or not events were sent.
                            httpService.resolveEndpoint("interval count of: " + xxxxx);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // An error in the timer stream goes down the same failure path as a
                            // failed upload, so it also triggers backoff.
                            eventHandler.onFailure(new Exception(throwable));
                        }
                    });
        }
        catch (Exception e) {
            // If scheduling throws, timer stays null, so the next ensureTimerStarted tries again.
            System.out.println("DiscoveryEventManager exception in start timer:" + e.getMessage());
        }
    }
}
