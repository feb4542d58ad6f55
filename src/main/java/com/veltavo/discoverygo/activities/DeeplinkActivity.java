/*
 * Turns an incoming deep link URI into navigation: onCreate reads the URI from the intent extras,
 * onPostCreate validates it, and processDeeplinkUri tracks it, parses its path into key/value
 * pairs and hands them to routeDeeplink. The router picks exactly one destination by checking keys
 * in a fixed priority order, and most goto methods build an href by filling an id into a
 * front-door link template. Show, genre, curated list and login routes open their page and finish
 * at once. Video and live stream routes first load the item through a ContentFetcher, whose
 * requests onDestroy cancels; invalid ids and failed loads leave an error view, and onRetry
 * reprocesses the whole URI.
 */
package com.veltavo.discoverygo.activities;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.api.ContentFetcher;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.api.SignedInAffiliateManager;
import com.veltavo.discoverygo.api.base.TaskCallback;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.auth.AppPreferences;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.views.videoplayer.IVideoPlayerViewModel;
import com.veltavo.discoverygo.models.views.videoplayer.LiveVideoPlayerViewModel;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.HashMap;
import java.util.Map;

public class DeeplinkActivity extends BaseActivity
{
    /**
     * Intent extra key holding the deep link as a Parcelable Uri.
     */
    public static final String BUNDLE_DEEPLINK_URI = "deeplink_uri";

    private static final String TAG = CrashlyticsLogger.getTag(DeeplinkActivity.class);

    //****************************************************************************************************************//
    // Keys for deeplink types
    //****************************************************************************************************************//
    private final String DEEPLINK_SHOWS_KEY = "shows";
    /**
     * Each key is a path segment whose following segment is its value, so shows/123 maps "shows"
     * to "123"; routeDeeplink checks them in its own order, not in this one.
     */
    private final String DEEPLINK_EPISODES_KEY = "episodes";
    private final String DEEPLINK_SEASONS_KEY = "seasons";
    private final String DEEPLINK_BROWSE_KEY = "browse";
    private final String DEEPLINK_GENRES_KEY = "genres";
    private final String DEEPLINK_CURATEDLISTS_KEY = "curatedlists";
    private final String DEEPLINK_LIVE_KEY = "live";
    private final String DEEPLINK_LOGIN_KEY = "login";

    /**
     * Null when the extras are missing, which makes validateBundles fail and the activity finish.
     */
    private Uri mDeeplinkUri;

    /**
     * A single fetcher for the video and live stream lookups, created with the activity so that
     * onDestroy can cancel any pending request.
     */
    private ContentFetcher mVideoTask;

    public DeeplinkActivity()
    {
        mVideoTask = new ContentFetcher();
    }

    @Override
    protected boolean validateBundles()
    {
        CrashlyticsLogger.logDebug2("validateBundles");

        if (mDeeplinkUri == null)
        {
            showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "Deep Link bundle is null or empty");
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deeplink);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            mDeeplinkUri = bundle.getParcelable(BUNDLE_DEEPLINK_URI);
        }

        // Flags this activity as deep-linked before onPostCreate starts routing.
        setIsDeeplinked(true);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        if (!validateBundles())
        {
            // A missing URI finishes the activity right after the error view is shown.
            finish();
            return;
        }

        processDeeplinkUri();
    }

    @Override
    public void onDestroy()
    {
        CrashlyticsLogger.logDebug2("onDestroy");
        mVideoTask.cancelRequests();
        super.onDestroy();
    }

    private void processDeeplinkUri()
    {
        CrashlyticsLogger.logError(String.format("processDeeplinkUri - %s", mDeeplinkUri.toString()));

        // The link is reported to analytics before parsing, so even links that cannot be parsed
        // are tracked.
        MediaAnalytics.trackCampaignLink(this, mDeeplinkUri);

        // Collected pairs; if any step below throws, the map is cleared and routing falls back to
        // the default home page.
        final Map<String, String> parsedUri = new HashMap<>();

        try
        {
            // Rewrite links that start with the Appboy path prefix into the regular deeplink form
            String deeplinkUri = mDeeplinkUri.toString();
            String appBoyDeeplinkPathPrefix = getString(R.string.deeplink_appboy_pathPrefix_generated);
            if (deeplinkUri.startsWith(appBoyDeeplinkPathPrefix))
            {
                // With prefix P, a link "P...//a/b" has its final "//" found by lastIndexOf, and
                // the +1 keeps one slash, so pathTail is "/a/b"; it is then appended after the
                // resource scheme, the fixed host and P to give the regular form parsed below.
                int index = deeplinkUri.lastIndexOf("//") + 1;
                String pathTail = deeplinkUri.substring(index, deeplinkUri.length());
                deeplinkUri = String.format("%s://%s/%s%s", getString(R.string.deeplink_appboy_code_generated), "api.streaming.example/", appBoyDeeplinkPathPrefix, pathTail);
            }

            // Parsing runs only when the path prefix, with a trailing slash, appears after the
            // front door domain. If the domain is absent its index is -1, so any match of the
            // prefix is accepted; a missing prefix also gives -1, which is never greater, and
            // leaves the map empty.
            String domain = AppPreferences.getFrontdoorDomain(this);
            String pathPrefix = appBoyDeeplinkPathPrefix + "/";
            int domainIndex = deeplinkUri.indexOf(domain);
            int pathIndex = deeplinkUri.indexOf(pathPrefix);
            if (pathIndex > domainIndex)
            {
                deeplinkUri = deeplinkUri.substring(pathIndex + pathPrefix.length(), deeplinkUri.length());
                // Segments pair up as key then value: "shows/123/seasons/4" gives shows=123 and
                // seasons=4, a trailing lone key such as "login" maps to null, and empty segments
                // from doubled slashes are skipped without consuming a value.
                String[] parts = deeplinkUri.split("/");

                if (parts.length > 0)
                {
                    for (int i = 0; i < parts.length; i++)
                    {
                        String key = parts[i].trim();
                        String value = null;
                        if (!key.isEmpty())
                        {
                            if (i + 1 < parts.length)
                            {
                                value = parts[i + 1].trim();
                                // Skips the value segment so the loop resumes at the next key.
                                i++;
                            }
                            // A repeated key overwrites its earlier value.
                            parsedUri.put(key, value);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            parsedUri.clear();
        }

        // Routing runs even for an empty map, which ends at the default home page.
        routeDeeplink(parsedUri);
    }

    private void routeDeeplink(Map<String, String> deeplink)
    {
        // Checks run in priority order, so a link carrying several keys goes to the first match,
        // and shows with seasons must be tested before shows alone. Only key presence is checked,
        // so a key with a null value still selects its route, and the goto method then deals with
        // the missing id.
        if (deeplink.containsKey(DEEPLINK_SHOWS_KEY) && deeplink.containsKey(DEEPLINK_SEASONS_KEY))
        {
            gotoShowsPage(deeplink.get(DEEPLINK_SHOWS_KEY), deeplink.get(DEEPLINK_SEASONS_KEY));
        }
        else if (deeplink.containsKey(DEEPLINK_SHOWS_KEY))
        {
            gotoShowsPage(deeplink.get(DEEPLINK_SHOWS_KEY), null);
        }
        else if (deeplink.containsKey(DEEPLINK_EPISODES_KEY))
        {
            gotoVideoPage(deeplink.get(DEEPLINK_EPISODES_KEY));
        }
        else if (deeplink.containsKey(DEEPLINK_GENRES_KEY))
        {
            gotoGenrePage(deeplink.get(DEEPLINK_GENRES_KEY));
        }
        else if (deeplink.containsKey(DEEPLINK_BROWSE_KEY))
        {
            // browse is handled the same way as genres.
            gotoGenrePage(deeplink.get(DEEPLINK_BROWSE_KEY));
        }
        else if (deeplink.containsKey(DEEPLINK_CURATEDLISTS_KEY))
        {
            gotoCuratedlistPage2(deeplink.get(DEEPLINK_CURATEDLISTS_KEY));
        }
        else if (deeplink.containsKey(DEEPLINK_LIVE_KEY))
        {
            gotoLiveStreamPage(deeplink.get(DEEPLINK_LIVE_KEY));
        }
        else if (deeplink.containsKey(DEEPLINK_LOGIN_KEY))
        {
            gotoLoginDeeplink();
        }
        else
        {
            gotoDefaultHome();
        }
    }

    private void gotoDefaultHome()
    {
        CrashlyticsLogger.logDebug2("gotoDeeplinkHomePage");
        // Opens the home page and finishes this activity.
        gotoHomePage();
        finish();
    }

    private void gotoVideoPage(String videoId)
    {
        CrashlyticsLogger.logDebug2(String.format("gotoDeeplinkVideoPage(%s)", videoId));
        String href = null;

        if (!TextUtils.isEmpty(videoId))
        {
            // The {videoId} placeholder in the front door template is replaced with the id; with
            // no template or an empty id, href stays null and the error branch runs.
            String link = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.VIDEO_WITH_ID);
            if (link != null)
            {
                href = link.replace("{videoId}", videoId);
            }
        }

        if (href != null)
        {
            // The loader stays up until the callback routes or shows an error, and on this path
            // the activity is not finished.
            showLoaderView();

            mVideoTask.getSingleVideoByHref2(this, href, new TaskCallback()
            {
                @Override
                public void onSuccess(Object result)
                {
                    Video video = (Video) result;
                    // A deep-linked episode opens the player with the MOREEPISODES up-next mode.
                    gotoVideoPlayerPage(new VodVideoPlayerViewModel(video, true, VodVideoPlayerViewModel.UpNextType.MOREEPISODES, null, true, false));
                }

                @Override
                public void onError(Exception e)
                {
                    CrashlyticsLogger.recordException(e);

                    // An invalidated session goes to the shared session handling instead of the
                    // error view.
                    if (e instanceof SessionInvalidatedException)
                    {
                        onSessionInvalidated();
                    }
                    else
                    {
                        showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "Invalid Video");
                    }
                }

                @Override
                public void onCancelled()
                {
                    CrashlyticsLogger.logError("onCancelled");
                    // A cancelled load falls back to the home page.
                    gotoDefaultHome();
                }
            });
        }
        else
        {
            showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "Invalid Video");
        }
    }

    private void gotoLiveStreamPage(String liveStreamId)
    {
        CrashlyticsLogger.logDebug2(String.format("gotoDeeplinkLiveStreamPage(%s)", liveStreamId));
        String href = null;

        if (!TextUtils.isEmpty(liveStreamId))
        {
            // Uses the same template approach as gotoVideoPage, with the {liveStreamId}
            // placeholder.
            String link = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.LIVESTREAM_WITH_ID);
            if (link != null)
            {
                href = link.replace("{liveStreamId}", liveStreamId);
            }
        }

        if (href != null)
        {
            showLoaderView();

            mVideoTask.getSingleLiveStreamByHref2(this, href, new TaskCallback()
            {
                @Override
                public void onSuccess(Object result)
                {
                    LiveStream livestream = (LiveStream) result;
                    gotoVideoPlayerPage(new LiveVideoPlayerViewModel(livestream, true, true));
                }

                @Override
                public void onError(Exception e)
                {
                    CrashlyticsLogger.recordException(e);

                    if (e instanceof SessionInvalidatedException)
                    {
                        onSessionInvalidated();
                    }
                    else
                    {
                        showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "Invalid LiveStream");
                    }
                }

                @Override
                public void onCancelled()
                {
                    CrashlyticsLogger.logError("onCancelled");
                    gotoDefaultHome();
                }
            });
        }
        else
        {
            showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "Invalid LiveStream");
        }
    }

    private void gotoShowsPage(String showId, String seasonId)
    {
        CrashlyticsLogger.logDebug2(String.format("gotoDeeplinkShowsPage(%s, %s)", showId, seasonId));
        String href = null;
        String sortOption = null;

        // showId
        if (!TextUtils.isEmpty(showId) && TextUtils.indexOf(showId, "?sort=") < 0)
        {
            String link = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.SHOW_WITH_ID);
            if (link != null)
            {
                // href is only checked for null below; the show page itself is opened with showId
                // and seasonId.
                href = link.replace("{showId}", showId);
            }
        }
        else if (!TextUtils.isEmpty(showId) && TextUtils.indexOf(showId, "?sort=") >= 0)
        {
            sortOption = TextUtils.substring(showId, TextUtils.indexOf(showId, "?sort=") + 6, showId.length());
        }

        if (href != null)
        {
            gotoShowPage(null, showId, seasonId, null);
        }
        else
        {
            if (sortOption != null)
            {
                // airDate maps to 1, while name and any unrecognized value map to 0.
                switch (sortOption)
                {
                    case "airDate":
                        gotoHomeAllShowsPage(1);
                        break;

                    case "name":
                        gotoHomeAllShowsPage(0);
                        break;

                    default:
                        gotoHomeAllShowsPage(0);
                        break;
                }
            }
            else
            {
                // With no usable show id and no sort option, the home page opens with argument 1.
                gotoHomePage(1);
            }
        }

        // Every branch of this route finishes the activity.
        finish();
    }

    private void gotoGenrePage(String genreId)
    {
        CrashlyticsLogger.logDebug2(String.format("gotoDeeplinkGenresPage(%s)", genreId));
        String href = null;

        if (!TextUtils.isEmpty(genreId))
        {
            String link = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.GENRE_WITH_ID);
            if (link != null)
            {
                href = link.replace("{genreId}", genreId);
            }
        }

        if (href != null)
        {
            // A resolved genre opens its show list by href; otherwise phones get the genres page
            // and other device forms get the home page with argument 2.
            gotoGenreShowsPage(href);
        }
        else
        {
            if (getDeviceForm() == DeviceForm.Phone)
            {
                gotoGenresPage();
            }
            else
            {
                gotoHomePage(2);
            }
        }

        finish();
    }

    private void gotoCuratedlistPage2(String curatedlistId)
    {
        CrashlyticsLogger.logDebug2(String.format("gotoDeeplinkCuratedlistsPage(%s)", curatedlistId));
        String href = null;

        if (!TextUtils.isEmpty(curatedlistId))
        {
            String link = FrontDoorFetcher.getRequests().getLinkHref(RelEnum.CURATEDLIST_WITH_ID);
            if (link != null)
            {
                href = link.replace("{curatedlistId}", curatedlistId);
            }
        }

        // Only a resolved href finishes the activity; otherwise the error view stays and onRetry
        // can reprocess the link.
        if (href != null)
        {
            gotoCuratedlistPage(href);

            finish();
        }
        else
        {
            showAndTrackErrorView(ErrorCode.UNKNOWN_APPLICATION_ERROR, "Invalid Curated List");
        }
    }

    private void gotoLoginDeeplink()
    {
        // When no affiliate is signed in, the home page is opened first and the sign-in page after
        // it.
        if (SignedInAffiliateManager.getRequests().getSignedInAffiliate(this) == null)
        {
            CrashlyticsLogger.logInfo2("gotoDeeplinkLoginPage: not logged in");
            gotoHomePage();
            gotoSignInPage();
            finish();
        }
        else
        {
            gotoHomePage();
            finish();
        }
    }

    @Override
    public void onRetry()
    {
        super.onRetry();
        // Retry parses and routes the original URI again from the start.
        processDeeplinkUri();
    }

    @Override
    protected void gotoVideoPlayerPageAfterSignIn(IVideoPlayerViewModel model)
    {
        // Once sign-in completes, deep-linked playback goes straight to the player.
        gotoVideoPlayerPage(model);
    }

    @Override
    public boolean isChromecastIconAvailable()
    {
        // The cast icon and the cast menu item are both turned off on this routing screen.
        return false;
    }

    @Override
    public boolean isChromecastMenuItemEnabled()
    {
        return false;
    }
}
