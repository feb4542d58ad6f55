// Stand-in for Firebase Crashlytics (the served AAR needs a Firebase project and sends reports to
// outside servers that can't be reached here): only the members the app calls; records nothing.
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics sInstance = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return sInstance;
    }

    public void log(String message) {
    }

    public void recordException(Throwable throwable) {
    }
}
