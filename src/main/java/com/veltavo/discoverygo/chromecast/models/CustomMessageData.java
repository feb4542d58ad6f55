package com.veltavo.discoverygo.chromecast.models;

import com.google.gson.Gson;

import org.json.JSONException;

/**
 * Encapsulates an object received from the Chromecast Custom Channel
 */
public class CustomMessageData {
    /** The message type comes in from the receiver */
    private String type;

    /** Defines if the Chromecast is done with pre-roll and now playing content */
    private Boolean isPlayingContent;

    /**
     * The message type that the sender-receiver may send custom JSON messages about
     */
    public static class CustomMessageType {
        /** Custom msg about the start of the ad */
        public static final String ADSTART = "adstart";
        /** Custom msg about the end of the ad */
        public static final String ADEND = "adend";
        /** Custom msg about whether the player is on the main content being stitched instead of the AD */
        public static final String IS_PLAYING_CONTENT = "isPlayingContent";
    }

    public String getType() {
        return type;
    }

    /**
     * A missing or JSON-null isPlayingContent reads as false, so a message without the field never
     * reports that content is playing.
     */
    public boolean getIsPlayingContent() {
        return this.isPlayingContent != null && this.isPlayingContent;
    }

    /**
     * Creates an object from a supplied JSON string
     * @param jsonString The JSON string used to create the object
     * @return An instance of CustomMessageData
     * @throws JSONException Thrown if there is a problem parsing the supplied JSON
     */
    public static CustomMessageData createFromJsonString(String jsonString) throws JSONException {
        // Gson fills fields by matching JSON names, so keys must be spelled "type" and
        // "isPlayingContent"; absent keys leave the field null.
        Gson gson = new Gson();
        return gson.fromJson(jsonString, CustomMessageData.class);
    }
}
