/*
 * Specializes the base video player model for on-demand video, adding which up-next list should
 * follow and, for curated lists, that list's id. It extends the base parcel layout by appending
 * the up-next ordinal and the list id after the base fields. It also converts to and from JSON
 * through the shared Gson instance.
 */
package com.veltavo.discoverygo.models.views.videoplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.ads.GsonUtility;
import com.veltavo.discoverygo.models.api.interfaces.IContentModel;
import com.veltavo.models.interfaces.ISerializable;

import java.io.Reader;

public class VodVideoPlayerViewModel extends BaseVideoPlayerViewModel implements ISerializable<VodVideoPlayerViewModel> {

    public enum UpNextType {
        MOREEPISODES,
        CURATEDLIST,
        MYVIDEOS_WATCHLIST,
        MYVIDEOS_CONTINUE_WATCHING,
        SHOW_PREVIEW
    }

    private UpNextType mUpNextType;
    private String mCuratedlistId;

    public VodVideoPlayerViewModel(final IContentModel contentModel, final boolean finishAfterStart, final UpNextType upNextType, final String comingFromShowId) {
        this(contentModel, finishAfterStart, upNextType, comingFromShowId, false, false);
    }

    public VodVideoPlayerViewModel(final IContentModel contentModel, final boolean finishAfterStart, final UpNextType upNextType) {
        this(contentModel, finishAfterStart, upNextType, null, false, false);
    }

    /**
     * Always uses CURATEDLIST as the up-next type. The list id is set after delegating because the
     * full constructor takes none.
     */
    public VodVideoPlayerViewModel(final IContentModel contentModel, final boolean finishAfterStart, final String curatedlistId) {
        this(contentModel, finishAfterStart, UpNextType.CURATEDLIST, null, false, false);
        setCuratedlistId(curatedlistId);
    }

    // Constructor
    public VodVideoPlayerViewModel(final IContentModel contentModel, final boolean finishAfterStart, final UpNextType upNextType, final String comingFromShowId, final boolean isAutoPlayed, final boolean isContinuousPlay) {
        // The base constructor passes false for auto-play and continuous play, so the lines below
        // overwrite those flags. They also set the show id, which the base constructor never
        // receives.
        super(contentModel, finishAfterStart);

        setUpNextType(upNextType);
        setComingFromShowId(comingFromShowId);
        setIsAutoPlayed(isAutoPlayed);
        setIsContinuousPlay(isContinuousPlay);
    }


    public VodVideoPlayerViewModel(final VodVideoPlayerViewModel orig) {
        super(orig);

        setUpNextType(orig.getUpNextType());
        // The curated list id is copied whatever the up-next type is.
        setCuratedlistId(orig.getCuratedlistId());
    }

    public VodVideoPlayerViewModel(final Parcel in) {
        // Reads the base fields first, then the two fields that writeToParcel appends after them,
        // keeping both in step.
        super(in);

		// The type travels as its ordinal, for example SHOW_PREVIEW as 4, so reordering or
		// inserting constants changes how stored parcels decode.
		mUpNextType = UpNextType.values()[in.readInt()];
        mCuratedlistId = in.readString();
	}

    public static final Parcelable.Creator<VodVideoPlayerViewModel> CREATOR = new Parcelable.Creator<VodVideoPlayerViewModel>() {
		@Override
        public VodVideoPlayerViewModel createFromParcel(final Parcel source) {
            return new VodVideoPlayerViewModel(source);
        }

        @Override
        public VodVideoPlayerViewModel[] newArray(int size) {
            return new VodVideoPlayerViewModel[size];
        }
    };

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);

		// mUpNextType must be non-null here, since ordinal() is called on it.
		dest.writeInt(mUpNextType.ordinal());
        dest.writeString(mCuratedlistId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isLiveVideo() {
        return false;
    }

    public UpNextType getUpNextType() {
        return mUpNextType;
    }

    public void setUpNextType(final UpNextType upNextType) {
        mUpNextType = upNextType;
    }

    public String getCuratedlistId() {
        return mCuratedlistId;
    }

    public void setCuratedlistId(final String curatedlistId) {
        mCuratedlistId = curatedlistId;
    }

    @Override
    public String toJson() {
        return GsonUtility.getGson().toJson(this);
    }

    @Override
    public VodVideoPlayerViewModel fromJson(String json) {
        return GsonUtility.getGson().fromJson(json, VodVideoPlayerViewModel.class);
    }

    @Override
    public VodVideoPlayerViewModel fromJson(Reader reader) {
        return GsonUtility.getGson().fromJson(reader, VodVideoPlayerViewModel.class);
    }
}
