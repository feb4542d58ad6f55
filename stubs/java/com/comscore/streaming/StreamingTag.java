// Stand-in for comScore's streaming measurement tag (vendor SDK, not on Maven Central): only the
// members the app calls; measures and sends nothing.
package com.comscore.streaming;

import java.util.Map;

public class StreamingTag {

    public void playVideoContentPart(Map<String, String> metadata) {
    }

    public void playVideoAdvertisement() {
    }

    public void stop() {
    }
}
