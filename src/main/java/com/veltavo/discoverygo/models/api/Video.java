/*
 * Holds one on-demand video's metadata and turns it into display text, resume positions and an
 * ad-enabled stream link. A Video is built from an SDK IVideo, with each nested object copied into
 * a local model type, or rebuilt from a Parcel or from JSON through the shared Gson instance.
 * writeToParcel and the Parcel constructor must read and write the same fields in the same order.
 * The resume getters read the progress marker and, when it is missing, fall back to the marker
 * manager and keep what they find in progress. getSsdaiPlayLink picks a link template by its rel
 * and fills it with ad parameters from ServiceConfig and AdParams.
 */
package com.veltavo.discoverygo.models.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.annimon.stream.function.Predicate;
import com.annimon.stream.Stream;
import com.damnhandy.uri.template.UriTemplate;
import com.veltavo.ads.GsonUtility;
import com.veltavo.api.service.ServiceConfig;
import com.veltavo.DiscoveryContainer;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.auth.history.WatchedVideosStore;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.util.AdParams;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DateTimeUtils;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.NetworkInfo;
import com.veltavo.models.api.ParentalControlInfo;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.ISerializable;
import com.veltavo.models.interfaces.api.IDescription;
import com.veltavo.models.interfaces.api.IImageContainer;
import com.veltavo.models.interfaces.api.ILicense;
import com.veltavo.models.interfaces.api.ILink;
import com.veltavo.models.interfaces.api.IMarker;
import com.veltavo.models.interfaces.api.INetworkInfo;
import com.veltavo.models.interfaces.api.ISeason;
import com.veltavo.models.interfaces.api.IShow;
import com.veltavo.models.interfaces.api.IVideo;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Video extends ContentModel implements IVideoContentModel, ISerializable<Video>
{
    private static final String TAG = CrashlyticsLogger.getTag(Video.class);
    private Description description;
    private int episodeNumber;
    /**
     * Boxed, so it can be null; isAuthenticated and writeToParcel both treat null as false.
     */
    private Boolean authenticated;
    private String airDate;
    /**
     * Stored in seconds: getDurationMilliseconds and getWideDetails both convert it as seconds.
     */
    private long duration;
    private Facebook facebook;
    private StoreInfo storeinfo;
    private Show show;
    private Season season;
    private Parental parental;
    private License license;
    private List<Genre> genres;
    private List<Subgenre> subgenres;
    private String adVideoId;
    private String socialUrl;
    private boolean isLatest;
    private boolean autoPlayed;
    private boolean continuousPlayed;
    private List<Category> categories;
    public Video item;
    private Marker progress;
    private List<String> tags;
    /**
     * Lazy cache for getSeasonEpisodeNumbers; it is not parcelled, so it is rebuilt on first use
     * after unparcelling.
     */
    private String seasonEpisodeNumbers;
    /**
     * Set only through setIsRoadBlockInitiated and not parcelled; expandSsdaiURI reads it to
     * decide whether to use the roadblock csid.
     */
    private boolean mIsRoadBlockInitiated;

    @Override
    public List<Genre> getGenres() {
        return genres;
    }

    @Override
    public List<Subgenre> getSubgenres() {
        return subgenres;
    }

    public boolean getIsLatest() {
        return isLatest;
    }

    public void setIsLatest(boolean isLatest) {
        this.isLatest = isLatest;
    }

    @Override
    public IDescription getDescription() {
        return description;
    }

    public String getAirDate() {
        return airDate;
    }

    public Facebook getFacebook() {
        return facebook;
    }

    @Override
    public IShow getShow() {
        return show;
    }

    @Override
    public void setShow(com.veltavo.models.api.Show show) {
        // The SDK show is wrapped in the local Show model, so getShow always returns the local
        // type.
        this.show = new Show(show);
    }

    @Override
    public ISeason getSeason() {
        return season;
    }

    @Override
    public ILicense getLicense() {
        return license;
    }

    @Override
    public IMarker getProgress() {
        return progress;
    }

    @Override
    public void setProgress(Marker marker) {
        progress = marker;
    }

    @Override
    public void setParental(ParentalControlInfo parental) {
        this.parental = new Parental(parental);
    }

    @Override
    public Parental getParental() {
        return parental;
    }

    @Override
    public void setImage(com.veltavo.models.api.Image image) {

    }

    @Override
    public List<String> getTags() {
        return tags;
    }

    @Override
    public int getDuration() {
        // Narrows the stored long to int; getDurationSeconds returns the full value.
        return (int) duration;
    }

    @Override
    public String getSocialUrl() {
        return socialUrl;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setIsRoadBlockInitiated(boolean isRoadBlockInitiated) {
        mIsRoadBlockInitiated = isRoadBlockInitiated;
    }

    /**
     * Builds the label once and caches it, even when it is empty, so a later change of type or
     * numbers is not reflected. The season part needs EPISODE or EXTRA with a season above 0, and
     * the episode part needs LIMITED or EPISODE with an episode above 0. For an EPISODE in season
     * 2, episode 5 the result is "<season label> 2 • <episode label> 5"; an EXTRA gives only the
     * season part.
     */
    public String getSeasonEpisodeNumbers()
    {
        if(seasonEpisodeNumbers == null)
        {
            StringBuilder sb = new StringBuilder();
            TypeEnum type = getTypeEnum();
            if(getSeasonNumber() > 0 && (type == TypeEnum.EPISODE || type == TypeEnum.EXTRA))
                sb.append(String.format("%s %d", DiscoveryApplication.getInstance().getString(R.string.season), getSeasonNumber()));

            if(getEpisodeNumber() > 0 && (type == TypeEnum.LIMITED || type == TypeEnum.EPISODE))
            {
                // The bullet separator is added only when a season part already exists, so an
                // episode-only label has no leading separator.
                if(sb.length() > 0)
                    sb.append(" \u2022 ");

                sb.append(String.format("%s %d", DiscoveryApplication.getInstance().getString(R.string.episode), getEpisodeNumber()));
            }
            seasonEpisodeNumbers = sb.toString().trim();
        }

        return seasonEpisodeNumbers;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field on one
     * side means doing the same on the other. progress, tags and the two cache/flag fields are not
     * in the parcel and come back null or false.
     */
    protected Video(Parcel in)
    {
        super(in);

        description = (Description)in.readValue(Description.class.getClassLoader());
        // writeValue boxes the int as Integer, so readValue returns an Integer that is unboxed
        // here.
        episodeNumber = (Integer)in.readValue(Integer.class.getClassLoader());
        // A null authenticated was written as 0, so it comes back false rather than null.
        authenticated = in.readByte() == 1;
        airDate = in.readString();
        duration = (Long)in.readValue(Long.class.getClassLoader());
        facebook = (Facebook)in.readValue(Facebook.class.getClassLoader());
        storeinfo = (StoreInfo)in.readValue(StoreInfo.class.getClassLoader());
        show = (Show)in.readValue(Show.class.getClassLoader());
        season = (Season)in.readValue(Season.class.getClassLoader());
        parental = (Parental)in.readValue(Parental.class.getClassLoader());
        license = (License)in.readValue(License.class.getClassLoader());

        // The lists are allocated first because readList fills an existing list rather than
        // returning a new one.
        genres = new ArrayList<>();
        in.readList(genres, Genre.class.getClassLoader());

        subgenres = new ArrayList<>();
        in.readList(subgenres, Subgenre.class.getClassLoader());

        adVideoId = in.readString();
        socialUrl = in.readString();

        isLatest = in.readByte() == 1;
        autoPlayed = in.readByte() != 0;
        continuousPlayed =  in.readByte() != 0;

        categories = new ArrayList<>();
        in.readList(categories, Category.class.getClassLoader());

        item = (Video)in.readValue(Video.class.getClassLoader());
    }

    public Video()
    {
        super();
    }
    /**
     * Copies an SDK video into local models. Description, season, parental and license are always
     * wrapped, even when the source returns null for them. facebook, storeinfo and show are set
     * only when the SDK show exists. Genres and subgenres become empty lists when the source list
     * is null.
     */
    public Video(IVideo iVideo) {
        super(iVideo);

        description = new Description(iVideo.getDescription());
        episodeNumber = iVideo.getEpisodeNumber();
        authenticated = iVideo.isAuthenticated();

        if (iVideo.getNetworks() != null && !iVideo.getNetworks().isEmpty()) {
            Network network = new Network(iVideo.getNetworks().get(0));
            // Only the first network's air date is kept, as its toString form.
            airDate = network.getAirDate().toString();
        }
        duration = iVideo.getDuration();
        tags = iVideo.getTags();

        IShow sdkShow = iVideo.getShow();
        if (sdkShow != null) {
            facebook = new Facebook(sdkShow.getFacebook());
            storeinfo = new StoreInfo(sdkShow.getStoreInfo());
            show = new Show(sdkShow);
        }
        season = new Season(iVideo.getSeason());
        parental = new Parental(iVideo.getParental());
        // Assumes the SDK progress object is a Marker or null; any other IMarker type would fail
        // this cast.
        progress = (Marker) iVideo.getProgress();
        license = new License(iVideo.getLicense());

        List<Genre> modelGenres = new ArrayList<Genre>();
        if(iVideo.getGenres() != null) {
            Stream.of(iVideo.getGenres()).forEach(genre-> {
                modelGenres.add(new Genre(genre));
            });

        }
        genres = modelGenres;

        List<Subgenre> modelSubgenres = new ArrayList<Subgenre>();
        if(iVideo.getSubgenres() != null) {
            Stream.of(iVideo.getSubgenres()).forEach(subgenre -> {
                modelSubgenres.add(new Subgenre(subgenre));
            });
        }
        subgenres = modelSubgenres;


        adVideoId = iVideo.getAdVideoId();
        socialUrl = iVideo.getSocialUrl();
    }


    /**
     * Returns HTML font markup, or "" when there is no date or expiry is more than 28 days away.
     * With an expiry on the 30th, the 2nd to the 30th give the "expires" text with a relative day
     * label, the 31st gives the "expired" text with MM/dd/yy, and the 1st or earlier gives "".
     * Both comparisons are strict, so the exact expiry instant still counts as expiring.
     */
    public String getExpirationDate (Context context, Date expirationDate){
        if (expirationDate != null) {
            Date currentDate = new Date();
            Calendar warningDate = Calendar.getInstance();
            warningDate.setTime(expirationDate);
            warningDate.add(Calendar.DAY_OF_MONTH, -28);

            if (currentDate.after(warningDate.getTime()) && !currentDate.after(expirationDate)) {
                return String.format("<font color=\"%s\">%s %s</font>", context.getString(R.color.expired_video_color_text), context.getString(R.string.expires),
                        DateTimeUtils.getRelativeDayLabel(context, expirationDate));
            } else if (currentDate.after(expirationDate)) {
                return String.format("<font color=\"%s\">%s %s</font>", context.getString(R.color.expired_video_color_text), context.getString(R.string.expired),
                        DateTimeUtils.formatDate(expirationDate, "MM/dd/yy"));
            }
        }
        return "";
    }

    /**
     * Joins minutes, rating, premiere date and expiration with "  |  ". Minutes are truncated:
     * 2700 s gives 45 and 89 s gives 1. getParental() and getLicense() are dereferenced without
     * null checks; the IVideo constructor always sets them, but the no-argument constructor does
     * not.
     */
    public String getWideDetails(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        long duration = TimeUnit.SECONDS.toMinutes(getDurationSeconds());
        stringBuilder.append(String.format("%d %s.", duration, context.getString(R.string.min).toUpperCase()));
        stringBuilder.append("  |  ").append(getParental().getRating());
        Network primaryNetwork = getPrimaryNetwork();

        if (primaryNetwork != null) {
            String airdate = DateTimeUtils.formatDate(primaryNetwork.getAirDate(), context.getString(R.string.airdate_format));

            if (airdate != null) {
                stringBuilder.append("  |  " + context.getString(R.string.premiered).toUpperCase() + " " + airdate);
            }
        }
        String expirationDate = getExpirationDate(context, getLicense().getEndDate());
        // The separator is added only for non-empty expiration text, so the line never ends in a
        // dangling bar.
        if (expirationDate.length() > 0) {
            stringBuilder.append("  |  ");
        }
        stringBuilder.append(expirationDate);

        return stringBuilder.toString();
    }

    //PARCELABLE
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeValue(description);
        dest.writeValue(episodeNumber);
        // Null and false are both written as 0, matching the Parcel constructor's "== 1" check.
        dest.writeByte((byte)(authenticated != null && authenticated ? 1 : 0));
        dest.writeString(airDate);
        dest.writeValue(duration);
        dest.writeValue(facebook);
        dest.writeValue(storeinfo);
        dest.writeValue(show);
        dest.writeValue(season);
        dest.writeValue(parental);
        dest.writeValue(license);
        dest.writeList(genres);
        dest.writeList(subgenres);
        dest.writeString(adVideoId);
        dest.writeString(socialUrl);
        dest.writeByte((byte)(isLatest ? 1: 0));
        dest.writeByte((byte)(autoPlayed ? 1 : 0));
        dest.writeByte((byte)(continuousPlayed ? 1 : 0));
        dest.writeList(categories);
        dest.writeValue(item);
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public boolean isAuthenticated() {
        return authenticated != null && authenticated;
    }

    /**
     * Converts each SDK NetworkInfo with Network.fromSdk, casting the result to Network, and
     * stores the converted list through the base class.
     */
    @Override
    public void setNetworks(List<NetworkInfo> networks) {
        List<Network> list = new ArrayList<>();

        List<Network> networks1 = list;
        Stream.of(networks).forEach(modelNetwork-> {
            networks1.add((Network)Network.fromSdk(modelNetwork));
        });
        super.setDomainNetworks(networks1);

    }

    @Override
    public String getAdVideoId()
    {
        return adVideoId;
    }

    @Override
    public String getAdSiteSectionId()
    {
        // Produces "go/apps/<network code in lower case>/<show slug>"; for example, code "XYZ" and
        // slug "my-show" give "go/apps/xyz/my-show". With no primary network the code is "", and
        // with no show the slug is formatted as "null".
        return String.format("go/apps/%s/%s", getPrimaryNetworkCode().toLowerCase(), getShowSlug());
    }

    public long getDurationSeconds()
    {
        return duration;
    }

    public long getDurationMilliseconds()
    {
        return TimeUnit.SECONDS.toMillis(getDurationSeconds());
    }

    /**
     * Completion is an integer percent, so 37 returns 0.37. When progress is null, the first
     * marker from the marker manager is cached into progress before it is read.
     */
    public float getResumePositionPercent()
    {
        int percent;
        if (getProgress() != null) {
            percent = getProgress().getCompletion();
        } else { //When null, check ContinueWatching for this video.
            List<Marker> markerList = MyVideosManager.getMarkerManager().getMarkers(getId());
            if(markerList != null && markerList.size() > 0) {
                setProgress(markerList.get(0));
                percent = getProgress().getCompletion();
            } else {
                // With no marker anywhere, an empty Marker is stored with the watched store's 1 or
                // 0 as its completion. Later calls then take the first branch and read it instead
                // of repeating the lookups.
                setProgress(new Marker());
                float watched = WatchedVideosStore.getInstance().isVideoWatched(getId())?1F:0F;
                getProgress().setCompletion((int) (watched * 100));
                return watched;
            }
        }
        return (float)percent/100;
    }

    public long getResumePositionSeconds()
    {
        // Truncates: 1999 ms gives 1 s.
        return TimeUnit.MILLISECONDS.toSeconds(getResumePositionMilliseconds());
    }

    /**
     * A marker in MILLISECONDS is returned as is; any other unit is treated as seconds and
     * multiplied by 1000, so 90 gives 90000. Unlike the percent getter, no marker at all returns 0
     * without caching anything, so the manager lookup repeats on each call.
     */
    public long getResumePositionMilliseconds()
    {
        long position;
        if (getProgress() != null) {
            if (getProgress().getTimeUnit() == IMarker.TimeUnit.MILLISECONDS) {
                return getProgress().getPosition();
            }
            position = getProgress().getPosition();
        } else { //When null, check ContinueWatching for this video.
            List<Marker> markerList = MyVideosManager.getMarkerManager().getMarkers(getId());
            if( markerList != null && markerList.size() > 0) {
                setProgress(markerList.get(0));
                if (getProgress().getTimeUnit() == IMarker.TimeUnit.MILLISECONDS) {

                    return getProgress().getPosition();
                }

                position = getProgress().getPosition();
            } else {
                return 0;
            }
        }

        return position * 1000;
    }

    public String getPrimaryNetworkSlug()
    {
        return getPrimaryNetwork() != null ? getPrimaryNetwork().getSlug() : null;
    }

    public String getPrimaryNetworkCode()
    {
        // Returns "" rather than null, because getAdSiteSectionId calls toLowerCase on this value.
        return getPrimaryNetwork() != null ? getPrimaryNetwork().getCode() : "";
    }

    public String getShowName()
    {
        // Falls back to the video's own name, while getTitle returns null when there is no show.
        return getShow() != null ? getShow().getName() : getName();
    }

    public String getShowSlug() {
        return getShow() != null ? getShow().getSlug() : null;
    }

    public String getTitle() {
        return getShow() != null ? getShow().getName() : null;
    }

    public String getSubTitle()
    {
        return getName();
    }

    public int getSeasonNumber() {
        return getSeason() != null ? getSeason().getNumber() : 0;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    @Override
    public boolean isLiveVideo()
    {
        // Always false for this class.
        return false;
    }

    /**
     * Chooses rel "ssdai_a9s2s" when the A9 s2s feature is enabled, otherwise "ssdai_<primary
     * network code>", for example "ssdai_xyz". The first matching link wins. When A9 is enabled
     * and no A9 link exists, the result is null; there is no fallback to the network link. Null
     * links, and hrefs that are empty or only whitespace, also give null.
     */
    public String getSsdaiPlayLinkTemplate()
    {
        final String a9s2sRel = String.format("ssdai_%s", "a9s2s");
        final String adNetworkRel = String.format("ssdai_%s", getPrimaryNetwork() != null ? getPrimaryNetwork().getCode() : "");

        Predicate<ILink> a9LinkPredicate = link -> link.getRel().equals(a9s2sRel);

        ServiceConfig cfg = DiscoveryContainer.resolve(ServiceConfig.class);

        String ssdaiLink = null;
        List<ILink> links = (List<ILink>) getLinks();
        if (links != null) {
            if(cfg.getFeatures().getA9ServiceConfig().isA9s2sEnabled()) {
                // 0 selects the "any match" mode
                if(Stream.of(links).anyMatch(a9LinkPredicate)) {
                    // findFirst runs only after anyMatch has found a match, so the Optional always
                    // holds a value here.
                    ssdaiLink = ((ILink) Stream.of(links).filter(a9LinkPredicate).findFirst().get()).getHref();
                }
            }
            else {
                for(ILink link : links) {
                    if(link.getRel().equals(adNetworkRel)) {
                        ssdaiLink = link.getHref();
                        break;
                    }
                }
            }
        }

        if (ssdaiLink != null && TextUtils.getTrimmedLength(ssdaiLink) == 0) {
            ssdaiLink = null;
        }
        return ssdaiLink;
    }

    /**
     * Returns null when no template is found; otherwise expands it with the application context.
     */
    public String getSsdaiPlayLink() {
        String ssdaiPlayLinkTemplate = getSsdaiPlayLinkTemplate();
        if (ssdaiPlayLinkTemplate == null) {
            return null;
        }
        return expandSsdaiURI(DiscoveryApplication.getInstance().getApplicationContext(), ssdaiPlayLinkTemplate);
    }

    /**
     * AdParams builds the csid, which is replaced by the application's stored csid only when
     * Chromecast is enabled and a roadblock was started for this video. adSssb is 1 only when
     * Freewheel is enabled; otherwise it is left null, and URI template expansion omits null
     * variables. hlsVersion is always "5".
     */
    private String expandSsdaiURI(Context context, String template) {
        ServiceConfig config = DiscoveryContainer.resolve(ServiceConfig.class);
        String adCsid = AdParams.buildAdCsid(this, config);
        CrashlyticsLogger.logInfo2("Freewheel csid: " + adCsid);

        if (DiscoveryApplication.getInstance().isChromecastEnabled() && mIsRoadBlockInitiated) {
            adCsid = DiscoveryApplication.getInstance().getFwCsid();
            CrashlyticsLogger.logInfo2("Freewheel csid overriden by roadblock: " + adCsid);
        }

        return UriTemplate.fromTemplate(template)
                .set("adCustomerId", AdParams.getAdCustomerId2(config))
                .set("adNetworkId", AdParams.getAdNetworkId2(config))
                .set("adProfile", AdParams.getAdProfile2(config))
                .set("adCsid", adCsid)
                .set("adCaid", AdParams.getAdVideoId2(this))
                .set("adKeyValues", AdParams.buildAdKeyValues(context, config))
                .set("hlsVersion", "5")
                .set("adSssb", config.isFreewheelEnabled() ? Integer.valueOf(1) : null)
                .set("appId", AdParams.getA9Params(config).get("app.id"))
                .set("appName", AdParams.getA9Params(config).get("app.name"))
                .set("appBundle", AdParams.getA9Params(config).get("app.bundle"))
                .set("appDomain", AdParams.getA9Params(config).get("app.domain"))
                .set("appGenre", AdParams.getA9Params(config).get("app.content.genre"))
                .set("devIfa", AdParams.getA9Params(config).get("device.ifa"))
                .set("devW", AdParams.getA9Params(config).get("device.width"))
                .set("devH", AdParams.getA9Params(config).get("device.height"))
                .set("devOs", AdParams.getA9Params(config).get("device.os"))
                .set("devOsV", AdParams.getA9Params(config).get("device.osv"))
                .set("devModel", AdParams.getA9Params(config).get("device.model"))
                .set("devLang", AdParams.getA9Params(config).get("device.language"))
                .set("devMake", AdParams.getA9Params(config).get("device.make"))
                .set("playerW", AdParams.getA9Params(config).get("imp.video.width"))
                .set("playerH", AdParams.getA9Params(config).get("imp.video.height"))
                .set("slotIdS", AdParams.getA9Params(config).get("shortAdPattern"))
                .set("slotIdM", AdParams.getA9Params(config).get("midAdPattern"))
                .set("slotIdL", AdParams.getA9Params(config).get("longAdPattern"))
                .set("slotIdLL", AdParams.getA9Params(config).get("longLongAdPattern"))
                .set("a9s2s", AdParams.getA9Params(config).get("a9s2s"))
                .expand();
    }

    /**
     * Gson serializes all non-transient fields, so the cached label and the roadblock flag are
     * included too.
     */
    @Override
    public String toJson() {
        return GsonUtility.getGson().toJson(this);
    }

    /**
     * Ignores this instance's state and returns a new Video parsed from the string.
     */
    @Override
    public Video fromJson(String json) {
        return GsonUtility.getGson().fromJson(json, Video.class);
    }

    @Override
    public Video fromJson(Reader reader) {
        return GsonUtility.getGson().fromJson(reader, Video.class);
    }


    @Override
    public List<? extends IImageContainer> getAlternateImages() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public List<? extends INetworkInfo> getNetworks() {
        // Delegates to the base class's stored content networks, which setNetworks fills through
        // setDomainNetworks.
        return getContentNetworks();
    }

    @Override
    public void setAdVideoId(String adVideoId) {

    }

}
