// Stand-in for Firebase Crashlytics (the served AAR needs a Firebase project and sends reports to
// outside servers that can't be reached here): only the members the app calls. Sends nothing;
// keeps no state beyond the most recent log lines and recorded exceptions, in memory.
package com.google.firebase.crashlytics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class FirebaseCrashlytics {
    /** Older entries are dropped past this many, so a long run does not keep every line. */
    private static final int MAX_ENTRIES = 256;
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    private final Deque<String> mLogs = new ArrayDeque<>();
    private final Deque<Throwable> mExceptions = new ArrayDeque<>();

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void log(String message) {
        synchronized (mLogs) {
            if (mLogs.size() == MAX_ENTRIES) {
                mLogs.removeFirst();
            }
            mLogs.addLast(String.valueOf(message));
        }
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        synchronized (mExceptions) {
            if (mExceptions.size() == MAX_ENTRIES) {
                mExceptions.removeFirst();
            }
            mExceptions.addLast(throwable);
        }
    }

    public List<String> getLogs() {
        synchronized (mLogs) {
            return new ArrayList<>(mLogs);
        }
    }

    public List<Throwable> getRecordedExceptions() {
        synchronized (mExceptions) {
            return new ArrayList<>(mExceptions);
        }
    }
}
