/*
 * Holds the shared state of a video player screen: the content model, its id, self link and
 * playable flag, and several playback flags. The id, self link and playable flag are taken from
 * the content model through updateModel whenever a model is set. The class is Parcelable over
 * every field except the content model, writing and reading them in one fixed order. validate
 * checks that the id and self link are present before use.
 */
package com.veltavo.discoverygo.models.views.videoplayer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.veltavo.discoverygo.models.api.interfaces.IContentModel;

public abstract class BaseVideoPlayerViewModel implements Parcelable, IVideoPlayerViewModel {

	/**
	 * Never parcelled, so an instance rebuilt from a Parcel has no content model, and
	 * getPrimaryNetworkCode returns null for it.
	 */
	private IContentModel mContentModel;
    private String mId;
    private String mSelfHref;
    private boolean mFinishAfterStart;
    private boolean mIsPlayable;
    private String mComingFromShowId;
    private boolean mIsAutoPlayed;
	private boolean mIsContinuousPlay;
	private boolean mIsRoadBlockInitiated;

	// Constructor
	public BaseVideoPlayerViewModel(final IContentModel contentModel, final boolean finishAfterStart, final boolean isAutoPlayed, final boolean isContinuousPlay) {
		// Runs first so the model's id, self link and playable flag are set. With a null model
		// they keep their defaults of null and false, as do the show id and roadblock flag, which
		// this constructor never sets.
		updateModel(contentModel);
        setFinishAfterStart(finishAfterStart);
        setIsAutoPlayed(isAutoPlayed);
        setIsContinuousPlay(isContinuousPlay);
    }

    public BaseVideoPlayerViewModel(final IContentModel contentModel, final boolean finishAfterStart) {
        this(contentModel, finishAfterStart, false, false);
    }

    public BaseVideoPlayerViewModel() {
        setId(null);
        setSelfHref(null);
        setIsPlayable(false);
        setFinishAfterStart(false);
		setComingFromShowId(null);
        setIsAutoPlayed(false);
		setIsContinuousPlay(false);
		setIsRoadBlockInitiated(false);
    }

	/**
	 * Must read in the same order writeToParcel writes: two strings, two flag bytes, a string,
	 * then three flag bytes. A new field must be added at the same position in both places.
	 */
	public BaseVideoPlayerViewModel(final Parcel in) {
        mId = in.readString();
        mSelfHref = in.readString();
		mFinishAfterStart = in.readByte() == 1;
        mIsPlayable = in.readByte() == 1;
        mComingFromShowId = in.readString();
        mIsAutoPlayed = in.readByte() != 0;
        mIsContinuousPlay = in.readByte() != 0;
		mIsRoadBlockInitiated = in.readByte() != 0;
    }

	public BaseVideoPlayerViewModel(final BaseVideoPlayerViewModel orig) {
		setId(orig.getId());
		setSelfHref(orig.getSelfHref());
		setIsPlayable(orig.isPlayable());
		setFinishAfterStart(orig.isFinishAfterStart());
		setComingFromShowId(orig.getComingFromShowId());
		setIsAutoPlayed(orig.isAutoPlayed());
		setIsContinuousPlay(orig.isContinuousPlay());
		setIsRoadBlockInitiated(orig.isRoadBlockInitiated());
		// Kept last because it runs updateModel: when orig has a content model, that model's id,
		// self link and playable flag overwrite the values copied above.
		setContentModel(orig.getContentModel());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mId);
        dest.writeString(mSelfHref);
        dest.writeByte((byte) (mFinishAfterStart ? 1 : 0));
        dest.writeByte((byte) (mIsPlayable ? 1 : 0));
        dest.writeString(mComingFromShowId);
        dest.writeByte((byte) (mIsAutoPlayed ? 1 : 0));
		dest.writeByte((byte) (mIsContinuousPlay ? 1 : 0));
		dest.writeByte((byte) (mIsRoadBlockInitiated ? 1 : 0));
    }

    @Override
	public String getId() {
		return mId;
	}

	public void setId(final String id) {
		mId = id;
	}

	@Override
	public String getComingFromShowId() {
		return mComingFromShowId;
	}

	@Override
	public void setComingFromShowId(final String showId) {
		mComingFromShowId = showId;
	}

	@Override
	public String getSelfHref() {
		return mSelfHref;
	}

	public void setSelfHref(final String selfHref) {
		mSelfHref = selfHref;
	}

	@Override
	public boolean isFinishAfterStart() {
		return mFinishAfterStart;
	}

	@Override
	public void setFinishAfterStart(boolean finishAfterStart) {
		this.mFinishAfterStart = finishAfterStart;
	}

	@Override
	public boolean isAutoPlayed() {
		return mIsAutoPlayed;
	}

	@Override
	public void setIsAutoPlayed(boolean isAutoPlayed) {
		this.mIsAutoPlayed = isAutoPlayed;
	}

	@Override
	public boolean isContinuousPlay() {
		return mIsContinuousPlay;
	}

	@Override
	public void setIsContinuousPlay(final boolean isContinuousPlay) {
		mIsContinuousPlay = isContinuousPlay;
	}

	@Override
	public boolean isPlayable() {
		return mIsPlayable;
	}

	@Override
	public void setIsPlayable(final boolean isPlayable) {
		mIsPlayable = isPlayable;
	}

	@Override
	public boolean isRoadBlockInitiated() {
		return mIsRoadBlockInitiated;
	}

	@Override
	public void setIsRoadBlockInitiated(final boolean isRoadBlockInitiated) {
		mIsRoadBlockInitiated = isRoadBlockInitiated;
	}

	@Override
	public String getPrimaryNetworkCode() {
		return (mContentModel != null && mContentModel.getPrimaryNetwork() != null) ? mContentModel.getPrimaryNetwork().getCode() : null;
	}

	public IContentModel getContentModel() {
		return mContentModel;
	}

	/**
	 * Setting a non-null model also replaces the id, self link and playable flag; setting null
	 * clears only the model and leaves those values as they were.
	 */
	public void setContentModel(final IContentModel model) {
		updateModel(model);
	}

	@Override
	public IContentModel getContent(){
		return mContentModel;
	}

	@Override
	public void validate() throws Exception {
        // The self link is checked first, so when both are missing only its message is thrown.
        // getTrimmedLength makes a value of only spaces count as empty. For a live stream the
        // message reads "Live Stream Href bundle is null or empty".
        if(getSelfHref() == null || TextUtils.getTrimmedLength(getSelfHref()) == 0) {
            throw new Exception(String.format("%s Href bundle is null or empty", (isLiveVideo() ? "Live Stream" : "Video")));
        } else if(getId() == null || TextUtils.getTrimmedLength(getId()) == 0 ){
			throw new Exception("Id bundle is null or empty");
		}
	}

	public void updateModel(final IContentModel contentModel){
		mContentModel = contentModel;

		if(mContentModel == null) {
			return;
		}

		setId(contentModel.getId());
		setSelfHref(contentModel.getSelfHref());
		setIsPlayable(contentModel.isPlayable());
	}
}
