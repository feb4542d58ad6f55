/*
 * Builds Volley requests for the app's API from href strings and returns them without queuing
 * them. Each public getter first prepares the href: it fills the {platform} and {key}
 * placeholders, replaces {slug}, or appends query parameters such as an embed list of related
 * fields. The getter then hands the href to one of three builders: requestByHref for a GsonRequest
 * typed by a response class, getJsonArrayByHref for raw JSON arrays, or getPaginatedByHref for
 * PaginatedGsonRequest pages. Those builders log the URL and tag the request with its final href.
 * The two token methods instead give client, code or refresh-token parameters to a login host
 * derived from the stored front-door domain.
 */
package com.veltavo.discoverygo.controls.requests;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veltavo.discoverygo.api.NetworkManager;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.controls.network.GsonRequest;
import com.veltavo.discoverygo.controls.network.JsonArrayRequest;
import com.veltavo.discoverygo.controls.network.PaginatedGsonRequest;
import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.models.api.Affiliate;
import com.veltavo.discoverygo.models.api.AffiliateErrors;
import com.veltavo.discoverygo.models.api.Category;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.FrontDoor;
import com.veltavo.discoverygo.models.api.GAuthResponse;
import com.veltavo.discoverygo.models.api.Genre;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.Messages;
import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.SearchResults;
import com.veltavo.discoverygo.models.api.Settings;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.SupportPage;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.VideoStream;
import com.veltavo.discoverygo.models.api.WelcomePages;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApiRequests {
    /*
        EMBEDDED
     */

    private final static String EMBED_SEASON_FIELDS = "season.fields(id,number),";
    /**
     * Each fragment ends in a comma so fragments can be concatenated into one embed value; the
     * joined string keeps its last comma, e.g. season, show and networks give
     * "season.fields(id,number),show.fields(...),networks.fields(...),".
     */
    private final static String EMBED_NETWORKS_FIELDS = "networks.fields(id,name,code,slug,image),";
    private final static String EMBED_SHOW_FIELDS = "show.fields(id,name,slug,type,networks,links,genres),";
    private final static String EMBED_GENRES_FIELDS = "genres.fields(id,name),";
    private final static String EMBED_SUBGENRES_FIELDS = "subgenres.fields(id,name),";
    private final static String EMBED_CATEGORY_FIELDS = "categories.fields(id,name),";

    /*
        Tag
     */

    private static final String TAG = CrashlyticsLogger.getTag(ApiRequests.class);

    /*
        Utility Methods
     */

    /**
     * @param href HREF String
     * @return HREF String with the platform and key placeholders filled in
     */
    private static String applyPlaceholders(String href) {
        // A null href comes back as null instead of throwing.
        if (href != null) {
            // String.replace swaps every occurrence, and no placeholder remains once filled, so
            // paths that apply this twice (getNetworks and then requestByHref, for example) get
            // the same URL as applying it once.
            href = href.replace("{platform}", "android")
                    .replace("{key}", "YOUR_CLIENT_ID");
        }
        return href;
    }

    /**
     * Appends one name=value pair, URL-encoding only the value as UTF-8 while the name goes in as
     * is; a null url is returned as null, and any exception is logged to Crashlytics and the
     * string built up to that point is returned.
     */
    private static String appendQueryParam(String url, NameValuePair pair) {
        if (url != null) {
            try {
                // Generate the Query to be Appended
                Uri href = Uri.parse(url);
                url += (href.getQuery() == null ? "?" : "&");
                // URLEncoder escapes the embed syntax, so "show.name" stays as is but
                // "season.fields(id,number)," is sent as "season.fields%28id%2Cnumber%29%2C".
                url += String.format("%s=%s", pair.getName(), URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch (Exception e) {
                CrashlyticsLogger.recordException(e);
            }
        }
        return url;
    }

    /*
        JSON Array
     */

    private static JsonArrayRequest getJsonArrayByHref(Context context, @NonNull String href, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // Placeholders are filled before logging and tagging, so the log line and the tag both
        // show the URL actually requested.
        href = applyPlaceholders(href);
        CrashlyticsLogger.logError(String.format("getByHref: %s", href));
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(context, href, listener, errorListener);
        // Tagging with the final href lets Volley's cancelAll(tag) find the request by that same
        // URL.
        jsonArrayRequest.setTag(href);
        return jsonArrayRequest;
    }

    /*
        GSON Request
     */

    private static <T> GsonRequest requestByHref(Context context, Class<T> responseClass, @NonNull String href, boolean isPreAuthorized, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // Placeholders are filled here for every typed request, which covers getters that pass
        // their href through untouched, such as getWelcomePages or getSettings.
        href = applyPlaceholders(href);
        CrashlyticsLogger.logError(String.format("requestByHref( %s ): %s", responseClass.getSimpleName(), href));
        // Method 0 is Volley's Request.Method.GET; the pre-authorized flag and the response class
        // are passed through to GsonRequest unchanged.
        GsonRequest<T> gsonRequest = new GsonRequest<>(context, 0, href, isPreAuthorized, responseClass, listener, errorListener);
        gsonRequest.setTag(href);
        return gsonRequest;
    }

    /**
     * Adds no step of its own, so each typed getter that calls it gets exactly requestByHref's
     * result.
     */
    private static <T> GsonRequest requestByHrefDirect(Context context, Class<T> responseClass, @NonNull String href, boolean isPreAuthorized, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        return requestByHref(context, responseClass, href, isPreAuthorized, listener, errorListener);
    }

    /*
        General
     */

    public static GsonRequest<FrontDoor> getFrontDoor(Context context, @NonNull String href, Response.Listener<FrontDoor> listener, Response.ErrorListener errorListener) {
        // Passes false for the pre-authorized flag, where the other typed content getters in this
        // class pass true.
        return requestByHrefDirect(context, FrontDoor.class, href, false, listener, errorListener);
    }

    public static GsonRequest getNetworks(Context context, @NonNull String href, Response.Listener<Network[]> listener, Response.ErrorListener errorListener) {
        href = applyPlaceholders(href);
        return requestByHrefDirect(context, Network[].class, href, true, listener, errorListener);
    }

    public static GsonRequest getCuratedLists(Context context, @NonNull String href, Response.Listener<EditorialCollection[]> listener, Response.ErrorListener errorListener) {
        // {slug} is set to a fixed collection name before the shared placeholders are filled;
        // getWatchMoreLists differs only in that name.
        href = applyPlaceholders(href.replace("{slug}", "curated-lists"));
        return requestByHrefDirect(context, EditorialCollection[].class, href, true, listener, errorListener);
    }

    public static GsonRequest getWatchMoreLists(Context context, @NonNull String href, Response.Listener<EditorialCollection[]> listener, Response.ErrorListener errorListener) {
        href = applyPlaceholders(href.replace("{slug}", "watch-more"));
        return requestByHrefDirect(context, EditorialCollection[].class, href, true, listener, errorListener);
    }

    public static GsonRequest getCuratedRows(Context context, @NonNull String href, Response.Listener<EditorialCollection[]> listener, Response.ErrorListener errorListener) {
        // The embed is appended while {platform} and {key} are still unfilled; the braces survive
        // Uri.parse and are filled at the end, giving an href ending in "?embed=show.name".
        href = href.replace("{slug}", "curated-row");

        String embed = "show.name";
        href = appendQueryParam(href, new BasicNameValuePair("embed", embed));

        return requestByHrefDirect(context, EditorialCollection[].class, applyPlaceholders(href), true, listener, errorListener);
    }

    /*
        Shows
     */

    public static JsonArrayRequest getSeasonsWithShowsByHref(Context context, @NonNull String href, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // Joins the season, show and network fragments into one embed value;
        // getSeasonsWithShowsEmbedded builds the same URL, because getJsonArrayByHref fills
        // placeholders whether or not the caller already did.
        String embed = EMBED_SEASON_FIELDS +
                EMBED_SHOW_FIELDS +
                EMBED_NETWORKS_FIELDS;
        href = appendQueryParam(href, new BasicNameValuePair("embed", embed));
        return getJsonArrayByHref(context, href, listener, errorListener);
    }

    public static JsonArrayRequest getSeasonsWithShowsEmbedded(Context context, @NonNull String href, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        String embed = EMBED_SEASON_FIELDS +
                EMBED_SHOW_FIELDS +
                EMBED_NETWORKS_FIELDS;
        href = appendQueryParam(href, new BasicNameValuePair("embed", embed));
        return getJsonArrayByHref(context, applyPlaceholders(href), listener, errorListener);
    }

    public static JsonArrayRequest getFirstSeasonWithShow(Context context, @NonNull String href, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        String embed = EMBED_SEASON_FIELDS +
                EMBED_SHOW_FIELDS +
                EMBED_NETWORKS_FIELDS;
        href = appendQueryParam(href, new BasicNameValuePair("embed", embed));
        // embed.offset=0 with embed.limit=1 asks for a window of one embedded item starting at the
        // first; each append picks "&", giving "?embed=...&embed.offset=0&embed.limit=1".
        href = appendQueryParam(href, new BasicNameValuePair("embed.offset", "0"));
        href = appendQueryParam(href, new BasicNameValuePair("embed.limit", "1"));
        return getJsonArrayByHref(context, applyPlaceholders(href), listener, errorListener);
    }

    public static JsonArrayRequest getEmbeddedShowDetails(Context context, @NonNull String href, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        // Extends the season, show and network embed with genres, subgenres and categories, so six
        // fragments go into one embed value.
        String embed = EMBED_SEASON_FIELDS +
                EMBED_SHOW_FIELDS +
                EMBED_NETWORKS_FIELDS +
                EMBED_GENRES_FIELDS +
                EMBED_SUBGENRES_FIELDS +
                EMBED_CATEGORY_FIELDS;
        href = appendQueryParam(href, new BasicNameValuePair("embed", embed));
        return getJsonArrayByHref(context, href, listener, errorListener);
    }

    /*
        Welcome Pages
     */

    public static GsonRequest getWelcomePages(Context context, @NonNull String href, Response.Listener<WelcomePages[]> listener, Response.ErrorListener errorListener) {
        return requestByHrefDirect(context, WelcomePages[].class, href, true, listener, errorListener);
    }

    /*
        Video
     */

    public static GsonRequest getVideoStream(Context context, @NonNull String href, Response.Listener<VideoStream> listener, Response.ErrorListener errorListener) {
        return requestByHrefDirect(context, VideoStream.class, href, true, listener, errorListener);
    }

    /*
        Object
     */

    public static GsonRequest getAffiliateErrors(Context context, @NonNull String href, Response.Listener<AffiliateErrors> listener, Response.ErrorListener errorListener) {
        return requestByHrefDirect(context, AffiliateErrors.class, href, true, listener, errorListener);
    }

    public static GsonRequest getSupportPages(Context context, @NonNull String href, Response.Listener<SupportPage[]> listener, Response.ErrorListener errorListener) {
        return requestByHrefDirect(context, SupportPage[].class, href, true, listener, errorListener);
    }

    public static GsonRequest getGenres(Context context, String href, Response.Listener<Genre[]> listener, Response.ErrorListener errorListener) {
        return requestByHrefDirect(context, Genre[].class, href, true, listener, errorListener);
    }

    public static GsonRequest getSettings(Context context, @NonNull String href, Response.Listener<Settings> listener, Response.ErrorListener errorListener) {
        return requestByHrefDirect(context, Settings.class, href, true, listener, errorListener);
    }

    public static GsonRequest getMessages(Context context, @NonNull String href, Response.Listener<Messages> listener, Response.ErrorListener errorListener) {
        return requestByHrefDirect(context, Messages.class, href, true, listener, errorListener);
    }

    /*
        Pagination Base
     */

    @SuppressWarnings({"unchecked"})
    private static PaginatedGsonRequest getPaginatedByHref(Context context, String href, Class c, Response.Listener listener, Response.ErrorListener errorListener) {
        // The log line shows the href before its placeholders are filled, while the tag carries
        // the filled URL; the raw Class and Listener are passed on unchecked, so the caller's
        // listener type must match a PagedResponse of c.
        CrashlyticsLogger.logError(String.format("getPaginationByHref( %s ): %s", c.getSimpleName(), href));
        href = applyPlaceholders(href);
        PaginatedGsonRequest request = new PaginatedGsonRequest(context, href, c, listener, errorListener);
        request.setTag(href);
        return request;
    }

    public static PaginatedGsonRequest getAffiliatesPage(Context context, String href, Response.Listener<PagedResponse<Affiliate[]>> listener, Response.ErrorListener errorListener) {
        return getPaginatedByHref(context, href, Affiliate[].class, listener, errorListener);
    }

    public static PaginatedGsonRequest getSearchResultsPage(Context context, @NonNull String href, Response.Listener<PagedResponse<SearchResults>> listener, Response.ErrorListener errorListener) {
        return getPaginatedByHref(context, applyPlaceholders(href), SearchResults.class, listener, errorListener);
    }

    /**
     * Checks the Href to see if it has any 'Genre' parameters. If it does, then append the network codes as a 'networks.code' parameter.
     *
     * @param context       Context
     * @param href          HREF
     * @param listener      Response Listener
     * @param errorListener Error Listener
     * @return Paginated Show Results
     */
    public static PaginatedGsonRequest getShowsPage(Context context, @NonNull String href, Response.Listener<PagedResponse<Show[]>> listener, Response.ErrorListener errorListener) {
        // contains is a plain substring test, so "genres" anywhere in the path or query adds the
        // networks.code filter, placed after "&" if a query already exists.
        if (href.contains("genres")) {
            String citrusNetworksCode = NetworkManager.getRequests().getNetworkCodes();
            href = appendQueryParam(href, new BasicNameValuePair("networks.code", citrusNetworksCode));
        }
        return getPaginatedByHref(context, applyPlaceholders(href), Show[].class, listener, errorListener);
    }

    public static PaginatedGsonRequest getGenresPage(Context context, String href, Response.Listener<PagedResponse<Genre[]>> listener, Response.ErrorListener errorListener) {
        return getPaginatedByHref(context, applyPlaceholders(href), Genre[].class, listener, errorListener);
    }

    public static PaginatedGsonRequest getVideosPage(Context context, @NonNull String href, Response.Listener<PagedResponse<Video[]>> listener, Response.ErrorListener errorListener) {
        String embeds = EMBED_SEASON_FIELDS +
                EMBED_SHOW_FIELDS +
                EMBED_NETWORKS_FIELDS +
                EMBED_GENRES_FIELDS +
                EMBED_SUBGENRES_FIELDS;

        // Any existing "embed" substring, such as a caller-supplied embed or embed.limit, leaves
        // the href as given; otherwise the five fragments are appended.
        if (!href.contains("embed"))
            href = appendQueryParam(href, new BasicNameValuePair("embed", embeds));

        return getPaginatedByHref(context, href, Video[].class, listener, errorListener);
    }

    public static PaginatedGsonRequest getLiveStreamsPage(Context context, @NonNull String href, Response.Listener<PagedResponse<LiveStream[]>> listener, Response.ErrorListener errorListener) {
        // Only the networks fragment is used, and it is appended unconditionally, without
        // getVideosPage's check for an existing embed.
        String embeds = EMBED_NETWORKS_FIELDS;

        href = appendQueryParam(href, new BasicNameValuePair("embed", embeds));

        return getPaginatedByHref(context, applyPlaceholders(href), LiveStream[].class, listener, errorListener);
    }

    public static GsonRequest checkByHref(Context context, @NonNull String href, final Response.Listener<Boolean> listener) {
        // The response is requested as a JSONObject and then discarded: a successful response
        // reports true and any Volley error reports false, so the caller learns only whether the
        // href answered, not why it failed.
        return requestByHref(context, JSONObject.class, href, true, new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject response) {
                listener.onResponse(true);
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                listener.onResponse(false);
            }
        });
    }

    public static JsonObjectRequest createJsonRequest(@NonNull String href, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null JSON body makes Volley's JsonObjectRequest a GET; this href gets no placeholder
        // filling, no log line and no tag.
        return new JsonObjectRequest(href, null, listener, errorListener);
    }

    public static JsonObjectRequest createAuthorizedJsonRequest(@NonNull String href, String requestBody, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // POST with a null JSONObject, so the superclass holds no body of its own; getBody below
        // supplies the raw string instead.
        return new JsonObjectRequest(Request.Method.POST, href, (JSONObject) null, listener, errorListener) {
            @Override
            public byte[] getBody() {
                // A null requestBody sends no body; otherwise the string's bytes are sent in the
                // platform's default charset.
                return requestBody == null ? null : requestBody.getBytes();
            }

            @Override
            public Map getHeaders() throws AuthFailureError {
                super.getHeaders();
                // The returned map is built fresh here, so at most one header, Authorization, is
                // sent from this override.
                HashMap<String, String> headers = new HashMap<>();
                // With no entitlement token, a warning is logged and the request goes out with an
                // empty header map instead of failing.
                if (AuthManager.getInstance().mEntitlementToken == null) {
                    CrashlyticsLogger.logWarning("Entitlement Token is null!");
                } else {
                    headers.put("Authorization", String.format("Bearer %s", AuthManager.getInstance().mEntitlementToken.getAccessToken().trim()));
                }
                return headers;
            }
        };
    }

    public static GsonRequest getCategories(Context context, @NonNull String href, Response.Listener<Category[]> listener, Response.ErrorListener errorListener) {
        return requestByHrefDirect(context, Category[].class, href, true, listener, errorListener);
    }

    /*
        Authorization
     */

    public static GsonRequest getAuthTokenByCode(Context context, String code, Response.Listener<GAuthResponse> listener, Response.ErrorListener errorListener) {
        String url = String.format("https://%s%s", AppPreferences.getFrontdoorDomain(context).replace("api", "login"), "v1/oauth2/token");

        // OAuth2 authorization-code grant fields, handed to the params form of the GsonRequest
        // constructor with the pre-authorized flag set to false.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("code", code);
        params.put("grant_type", "authorization_code");

        GsonRequest request = new GsonRequest<>(context, url, params, false, GAuthResponse.class, listener, errorListener);
        request.setTag(url);
        return request;
    }

    public static GsonRequest refreshAuthToken(Context context, String refreshToken, Response.Listener<GAuthResponse> listener, Response.ErrorListener errorListener) {
        String url = String.format("https://%s%s", AppPreferences.getFrontdoorDomain(context).replace("api", "login"), "v1/oauth2/token");

        // Same endpoint and client id as the code exchange, but with a refresh_token grant that
        // trades the given refresh token for a new GAuthResponse.
        Map<String, String> params = new HashMap<>();
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("refresh_token", refreshToken);
        params.put("grant_type", "refresh_token");

        GsonRequest request = new GsonRequest<>(context, url, params, false, GAuthResponse.class, listener, errorListener);
        request.setTag(url);
        return request;
    }

}
