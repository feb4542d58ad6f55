/*
 * A player view model for live streams. Construction, copying and Parcel reading all go to
 * BaseVideoPlayerViewModel, and this class adds only a live flag that is always true. It also
 * provides the CREATOR that Android needs to rebuild it from a Parcel.
 */
package com.veltavo.discoverygo.models.views.videoplayer;

import android.os.Parcel;
import android.os.Parcelable;

import com.veltavo.discoverygo.models.api.LiveStream;

/**
 * The view model of a live stream to play.
 */
public class LiveVideoPlayerViewModel extends BaseVideoPlayerViewModel {

    public LiveVideoPlayerViewModel(final LiveStream liveStream, final boolean finishAfterStart) {
        super(liveStream, finishAfterStart);
    }

    public LiveVideoPlayerViewModel(final LiveStream liveStream, final boolean finishAfterStart, final boolean isAutoPlayed) {
        // Passes isAutoPlayed through and false as the base class's fourth flag.
        super(liveStream, finishAfterStart, isAutoPlayed, false);
    }

    /**
     * Copy constructor, handled entirely by the base class.
     */
    public LiveVideoPlayerViewModel(final LiveVideoPlayerViewModel orig) {
        super(orig);
    }

    public LiveVideoPlayerViewModel(final Parcel in) {
        super(in);
    }

    /**
     * Android finds Parcelable classes through a public static field named CREATOR, so this must
     * keep its name. It rebuilds objects through the Parcel constructor, which reads in the base
     * class's order.
     */
    public static final Parcelable.Creator<LiveVideoPlayerViewModel> CREATOR = new Parcelable.Creator<LiveVideoPlayerViewModel>() {
        @Override
        public LiveVideoPlayerViewModel createFromParcel(final Parcel source) {
            return new LiveVideoPlayerViewModel(source);
        }

        @Override
        public LiveVideoPlayerViewModel[] newArray(int size) {
            // Returns an array of nulls of the requested size, as Parcelable.Creator expects.
            return new LiveVideoPlayerViewModel[size];
        }
    };

    @Override
    public boolean isLiveVideo() {
        // Always true for this class, whatever stream it wraps.
        return true;
    }
}
