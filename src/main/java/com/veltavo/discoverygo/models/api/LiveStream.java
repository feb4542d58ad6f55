/*
 * Live channel content model that carries an authentication flag and a description, and answers
 * most of the video-content interface with fixed empty values. Its main work is building the SSDAI
 * play link. getSsdaiPlayLink finds the template link whose rel names the primary network, and
 * expandSsdaiURI fills its ad variables from the ServiceConfig resolved out of DiscoveryContainer
 * and from the app context. Parcelling appends the flag and description after the ContentModel
 * state.
 */
package com.veltavo.discoverygo.models.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.damnhandy.uri.template.UriTemplate;
import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.ServiceConfig;
import com.veltavo.discoverygo.DiscoveryApplication;
import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.util.AdParams;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.api.Marker;
import com.veltavo.models.api.NetworkInfo;
import com.veltavo.models.api.ParentalControlInfo;
import com.veltavo.models.interfaces.api.IDescription;
import com.veltavo.models.interfaces.api.IGenre;
import com.veltavo.models.interfaces.api.IImageContainer;
import com.veltavo.models.interfaces.api.ILicense;
import com.veltavo.models.interfaces.api.ILink;
import com.veltavo.models.interfaces.api.IMarker;
import com.veltavo.models.interfaces.api.INetworkInfo;
import com.veltavo.models.interfaces.api.IParentalControlInfo;
import com.veltavo.models.interfaces.api.ISeason;
import com.veltavo.models.interfaces.api.IShow;
import com.veltavo.models.interfaces.api.ISubgenre;

import java.util.List;

public class LiveStream extends ContentModel implements IVideoContentModel {

    private static final String TAG = CrashlyticsLogger.getTag(LiveStream.class);
    /**
     * Sent through the parcel as a single byte: 1 for true, 0 for false.
     */
    private boolean authenticated;

    /**
     * Plain text that also serves as the stream's name through getName, and is wrapped as an SDK
     * Description by getDescription.
     */
    private String description;

    /**
     * Not parcelled; it is refreshed from the container on every expansion.
     */
    private ServiceConfig config;

    @Override
    public IDescription getDescription() {
        return new com.veltavo.models.api.Description(description);
    }

    protected LiveStream(Parcel in) {
        super(in);
        // Any non-zero byte reads as true.
        authenticated = in.readByte() != 0x00;
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (authenticated ? 0x01 : 0x00));
        dest.writeString(description);
    }

    @Override
    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    public String getPrimaryNetworkSlug() {
        if (getPrimaryNetwork() != null)
            return getPrimaryNetwork().getSlug();
        // Unlike getPrimaryNetworkCode, this returns null rather than an empty string when there
        // is no primary network.
        return null;
    }

    @Override
    public String getPrimaryNetworkCode() {
        if (getPrimaryNetwork() != null)
            return getPrimaryNetwork().getCode();
        return "";
    }

    @Override
    public String getName() {
        return this.description;
    }

    @Override
    public String getTitle() {
        if (getPrimaryNetwork() != null)
            return getPrimaryNetwork().getName();
        return null;
    }

    @Override
    public String getSsdaiPlayLinkTemplate() {
        // Builds the rel to search for. A network code "abc" gives "ssdai_abc"; with no primary
        // network it is just "ssdai_".
        String linkRel = String.format("ssdai_%s", (getPrimaryNetwork() == null ? "" : getPrimaryNetwork().getCode()));
        String ssdaiLinkUri = null;
        // Unchecked cast of the inherited links; a null list yields no template.
        List<? extends ILink> links = (List<? extends ILink>) getLinks();
        if (links != null) {
            for (ILink link : links) {
                // The first matching link wins, and later links with the same rel are ignored.
                if (link.getRel().equals(linkRel)) {
                    ssdaiLinkUri = link.getHref();
                    break;
                }
            }
        }
        // An href that is empty or only whitespace counts as no template, so callers see null
        // instead of a blank string.
        if (ssdaiLinkUri != null && TextUtils.getTrimmedLength(ssdaiLinkUri) == 0) {
            ssdaiLinkUri = null;
        }
        return ssdaiLinkUri;
    }

    @Override
    public String getSsdaiPlayLink() {
        String template = getSsdaiPlayLinkTemplate();
        // No template means no play link, and the ad config is not resolved in that case.
        if (template == null) {
            return null;
        }
        return expandSsdaiURI(DiscoveryApplication.getInstance().getApplicationContext(), template);
    }

    private String expandSsdaiURI(Context context, String template) {
        // Resolved again on each expansion and stored on the instance; the stored value is read
        // only in this method.
        config = DiscoveryContainer.resolve(ServiceConfig.class);
        // Expands the URI template, replacing each named variable in the href with the value set
        // here. hlsVersion is fixed to "5", and the ad values come from AdParams using this stream
        // and the config.
        return UriTemplate
                .fromTemplate(template)
                .set("adCustomerId", AdParams.getAdCustomerId2(config))
                .set("adNetworkId", AdParams.getAdNetworkId2(config))
                .set("adProfile", AdParams.getAdProfile2(config))
                .set("adCsid", AdParams.buildAdCsid(this, config))
                .set("adCaid", AdParams.getAdVideoId2(this))
                .set("adKeyValues", AdParams.buildAdKeyValues(context, config))
                .set("hlsVersion", "5")
                .expand();
    }

    @Override
    public boolean isLiveVideo() {
        return true;
    }

    @Override
    public void setAdVideoId(String adVideoId) {

    }

    @Override
    public List<? extends IImageContainer> getAlternateImages() {
        return null;
    }

    /**
     * This and the following setters accept data but keep nothing, so the matching getters keep
     * returning null.
     */
    @Override
    public void setProgress(Marker marker) {

    }

    @Override
    public void setParental(ParentalControlInfo parental) {

    }

    @Override
    public void setNetworks(List<NetworkInfo> networks) {

    }

    @Override
    public void setImage(com.veltavo.models.api.Image image) {

    }

    @Override
    public void setShow(com.veltavo.models.api.Show show) {
    }

    /**
     * From here down, the getters return fixed null or zero values, because this model stores no
     * progress, show, season, licence or duration data.
     */
    @Override
    public IMarker getProgress() {
        return null;
    }

    @Override
    public IParentalControlInfo getParental() {
        return null;
    }

    @Override
    public List<? extends INetworkInfo> getNetworks() {
        return null;
    }

    @Override
    public IShow getShow() {
        return null;
    }

    @Override
    public int getEpisodeNumber() {
        return 0;
    }

    @Override
    public int getSeasonNumber() {
        return 0;
    }

    @Override
    public ISeason getSeason() {
        return null;
    }

    @Override
    public long getResumePositionMilliseconds() {
        return 0;
    }

    @Override
    public long getDurationMilliseconds() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public float getResumePositionPercent() {
        return 0;
    }

    @Override
    public ILicense getLicense() {
        return null;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public String getSocialUrl() {
        return null;
    }

    @Override
    public String getAdVideoId() {
        return null;
    }

    @Override
    public String getAdSiteSectionId() {
        return null;
    }

    @Override
    public long getResumePositionSeconds() {
        return 0;
    }

    @Override
    public long getDurationSeconds() {
        return 0;
    }

    @Override
    public String getShowSlug() {
        return null;
    }

    @Override
    public String getShowName() {
        return null;
    }

    @Override
    public List<? extends IGenre> getGenres() {
        return null;
    }

    @Override
    public List<String> getTags() {
        return null;
    }

    @Override
    public List<? extends ISubgenre> getSubgenres() {
        return null;
    }

    /**
     * Restores through the protected Parcel constructor, which reads the ContentModel state first
     * and then the flag and description.
     */
    public static final Parcelable.Creator<LiveStream> CREATOR = new Parcelable.Creator<LiveStream>() {
        @Override
        public LiveStream createFromParcel(Parcel in) {
            return new LiveStream(in);
        }

        @Override
        public LiveStream[] newArray(int size) {
            return new LiveStream[size];
        }
    };
}
