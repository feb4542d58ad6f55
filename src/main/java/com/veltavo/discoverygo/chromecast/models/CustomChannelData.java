package com.veltavo.discoverygo.chromecast.models;

import com.google.gson.Gson;

/**
 * A message sent to the receiver on the Chromecast custom channel, as JSON {"type": ...}.
 */
public class CustomChannelData {
    /** The message type sent to the receiver */
    private final String type;

    /**
     * The message types the sender may send to the receiver
     */
    public static class CustomChannelType {
        /** Asks the receiver whether it is playing the main content rather than an ad */
        public static final String IS_PLAYING_CONTENT = "isPlayingContent";
    }

    public CustomChannelData(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
