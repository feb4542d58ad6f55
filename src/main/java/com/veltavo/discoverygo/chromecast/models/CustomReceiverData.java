package com.veltavo.discoverygo.chromecast.models;

import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates an object with properties that the Chromecast Receiver needs to know about.
 */
public class CustomReceiverData
{
    /** Logging tag name */
    private transient String TAG = CrashlyticsLogger.getTag(getClass());

    /** The videoId that should be set on the CustomData object */
    private String videoId;
    /** The id of the video used for ads */
    private String adVideoId;
    /** The season number */
    private Integer seasonNumber;
    /** The episode number */
    private Integer episodeNumber;
    /** The ad site section id of the app */
    private String csid;
    /** Whether or not the video is an ad stitched stream */
    private Boolean isAdStitchedStream;
    /** The authToken to include in the StreamApiRequest call */
    private String authToken;
    /** The stream api url sent to the Chromecast device */
    private String streamApiUrl;

    /**
     * Creates an instance of this class with the properties necessary for the Chromecast Receiver
     * @param videoId The id of the video used for content
     * @param adVideoId The id of the video used for ads
     * @param seasonNumber The season number
     * @param episodeNumber The episode number
     * @param csid The ad site section id
     * @param isAdStitchedStream Whether or not the video should get stitched
     */
    private CustomReceiverData(String videoId,
                               String adVideoId,
                               Integer seasonNumber,
                               Integer episodeNumber,
                               String csid,
                               Boolean isAdStitchedStream) {
        // Populate the member variables
        this.videoId = videoId;
        this.adVideoId = adVideoId;
        this.seasonNumber = seasonNumber;
        this.episodeNumber = episodeNumber;
        this.csid = csid;
        this.isAdStitchedStream = isAdStitchedStream;
    }

    /**
     * Getter for the videoId
     * @return The videoId
     */
    public String getVideoId() {
        return this.videoId;
    }

    /**
     * Sets the authToken for the Chromecast request
     * @param authToken
     * @return The instance of this object
     */
    public CustomReceiverData setAuthToken(String authToken) {
        this.authToken = authToken;

        // Return the object to continue to chain methods together
        return this;
    }

    /**
     * Sets the streamApiUrl for the Chromecast request
     * @param streamApiUrl
     * @return The instance of this object
     */
    public CustomReceiverData setStreamApiUrl(String streamApiUrl) {
        this.streamApiUrl = streamApiUrl;

        // Return the object to continue to chain methods together
        return this;
    }

    /**
     * Grabs the JSON representation of this object
     * @return A JSON Object with the contents of this class as JSON
     */
    public JSONObject toJSONObject() {
        // Stays null when parsing fails, so callers must be ready for a null result.
        JSONObject jsonObject = null;

        // This round-trips through the Gson form from toString, so the object holds exactly the
        // fields Gson writes and leaves out the transient TAG.
        try {
            // Create a JSONObject from this string representation
            jsonObject = new JSONObject(this.toString());
        }
        catch(JSONException e){
            // Log the crash
            e.getMessage();
            // The error is only recorded and not rethrown; the null result is the failure signal.
            CrashlyticsLogger.recordException(e);
        }

        return jsonObject;
    }

    /**
     * Creates an instance of this object with the appropriate properties set
     * derived from the supplied IVideoContentModel
     * @param videoContentModel The model used for videos
     * @return An instance of this object
     */
    public static CustomReceiverData createFromContentModel(IVideoContentModel videoContentModel) {
        // isAdStitchedStream is always the opposite of isLiveVideo, so a live video gives false
        // and any other gives true. authToken and streamApiUrl stay null until the chained setters
        // are called.
        CustomReceiverData customReceiverData = new CustomReceiverData(
                videoContentModel.getId(),
                videoContentModel.getAdVideoId(),
                videoContentModel.getSeasonNumber(),
                videoContentModel.getEpisodeNumber(),
                videoContentModel.getAdSiteSectionId(),
                // Note: Any video that is not live is an ad stitched stream
                !videoContentModel.isLiveVideo()
        );

        return customReceiverData;
    }

    /**
     * Creates an object from a supplied JSON string
     * @param jsonString The JSON string used to create the object
     * @return An instance of CustomReceiverData
     * @throws JSONException Thrown if there is a problem parsing the supplied JSON
     */
    public static CustomReceiverData createFromJsonString(String jsonString) throws JSONException {
        Gson gson = new Gson();
        return gson.fromJson(jsonString, CustomReceiverData.class);
    }

    /**
     * Creates an object from a supplied JSON object (helper to createFromJsonString())
     * @param jsonObject The object to pull the JSON string from
     * @return An instance of CustomReceiverData
     * @throws JSONException Thrown if there is a problem parsing the supplied JSON
     */
    public static CustomReceiverData createFromJsonObject(JSONObject jsonObject) throws JSONException {
        // Goes through the string form so both factories share one parsing path.
        return CustomReceiverData.createFromJsonString(jsonObject.toString());
    }

    @Override
    public String toString() {
        Gson gson = new Gson();
        // Default Gson omits null fields and the transient TAG, so an unset authToken or
        // streamApiUrl does not appear in the output.
        return gson.toJson(this, CustomReceiverData.class);
    }

    /**
     * Equality depends on videoId alone. Two instances with the same videoId but different tokens,
     * URLs or ad data compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if(o instanceof CustomReceiverData) {
            return safeEquals(((CustomReceiverData) o).videoId, this.videoId);
        }
        else {
            // Reached only for other types, where the identity check in Object.equals is always
            // false.
            return super.equals(o);
        }
    }

    /**
     * Helper method to check to make sure that two string values are equal and not null without
     * crashing.
     * @param s1 First String to compare
     * @param s2 Second String to compare
     * @return Whether or not the two string values match
     */
    private boolean safeEquals(String s1, String s2) {
        // Two nulls match, and a null never matches a non-null value.
        return (s1 == null && s2 == null) ||
               (s1 != null && s1.equals(s2)) ||
               (s2 != null && s2.equals(s1));
    }
}
