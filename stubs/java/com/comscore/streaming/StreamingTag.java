// Stand-in for comScore's streaming measurement tag (vendor SDK, not on Maven Central): only the
// members the app calls. Sends nothing; keeps no state beyond what is playing: content (with its
// metadata), an advertisement, or nothing once stopped.
package com.comscore.streaming;

import java.util.HashMap;
import java.util.Map;

public class StreamingTag {
    public enum State {
        STOPPED,
        CONTENT,
        ADVERTISEMENT
    }

    private State mState = State.STOPPED;
    private Map<String, String> mContentMetadata;

    public synchronized void playVideoContentPart(Map<String, String> metadata) {
        mState = State.CONTENT;
        mContentMetadata = metadata == null ? null : new HashMap<>(metadata);
    }

    public synchronized void playVideoAdvertisement() {
        mState = State.ADVERTISEMENT;
    }

    public synchronized void stop() {
        mState = State.STOPPED;
    }

    public synchronized State getState() {
        return mState;
    }

    public synchronized Map<String, String> getContentMetadata() {
        return mContentMetadata;
    }
}
