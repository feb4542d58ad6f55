/*
 * Up-next fragment for videos opened from a My Videos list. The list type is passed through the
 * arguments as a string and restored in onCreate. When asked for the next video, it looks up the
 * now-playing id in the continue-watching or watchlist content and fetches the entry listed just
 * before it by its self href. Otherwise it falls back to the base up-next request: when no manager
 * is available, when the video is first or absent, or when the type is neither list.
 */
package com.veltavo.discoverygo.fragments.moreepisodes;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.veltavo.discoverygo.api.ContentFetcher;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.upnext.UpNextLoadCallback;
import com.veltavo.discoverygo.fragments.upnext.UpNextVideoFragment;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.discoverygo.models.views.videoplayer.VodVideoPlayerViewModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class MyVideosFragment extends UpNextVideoFragment {
    public static final String BUNDLE_MYVIDEOS_TYPE = "myvideos_type";

    private String TAG = CrashlyticsLogger.getTag(getClass());

    private MyVideosTypeEnum mMyVideosType;

    public static MyVideosFragment newInstance(VodVideoPlayerViewModel vodVideo, MyVideosTypeEnum type) {
        MyVideosFragment fragment = new MyVideosFragment();

        Bundle args = new Bundle();
        args.putParcelable("video_to_play", vodVideo);
        // The enum is stored as its string value and turned back by MyVideosTypeEnum.fromValue in
        // onCreate; a null type throws here.
        args.putString(BUNDLE_MYVIDEOS_TYPE, type.getValue());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // This return leaves mMyVideosType null. A switch on a null enum throws
        // NullPointerException, so loadUpNextVideo relies on this method having set it.
        if (args == null) {
            showAndTrackErrorView(ErrorCode.VIDEO_PLAYER_ERROR, "No arguments provided to " + TAG);
            return;
        }

        mMyVideosType = MyVideosTypeEnum.fromValue(args.getString(BUNDLE_MYVIDEOS_TYPE));
    }

    @Override
    public final String getMoreEpisodesUrl() {
        String href = mNowPlayingVideo.getLinksHref(RelEnum.MORE_EPISODES);
        CrashlyticsLogger.logDebug2(String.format("getMoreepisodesHref = %s", href));
        return href;
    }

    @Override
    public final void loadUpNextVideo(final UpNextVideoListener listener) {
        String selfHref;
        MyVideosItem upNextItem = null;

        // Example: with list items [A, B, C] and C playing, B is fetched next. With A playing,
        // nothing precedes it and the base request is used.
        switch (mMyVideosType) {
            case CONTINUE_WATCHING: {
                MyVideosManager myVideosManager = MyVideosManager.getInstance();
                String nowPlayingId = mNowPlayingVideo.getId();
                // When the manager has no continue-watching instance, items stays null and the
                // fallback request runs.
                MyVideosItem[] items = myVideosManager.mContinueWatchingManager != null
                        ? toItems(myVideosManager.mContinueWatchingManager.getContent())
                        : null;

                if (items != null) {
                    // the item listed before the playing video is played next
                    for (int i = 0; i < items.length; i++) {
                        if (TextUtils.equals(items[i].getId(), nowPlayingId)) {
                            if (i - 1 >= 0) {
                                upNextItem = items[i - 1];
                            }
                            // The loop stops at the first match, so if an id appears twice its
                            // first position decides the up-next item.
                            break;
                        }
                    }
                }
                break;
            }

            case WATCHLIST: {
                MyVideosManager myVideosManager = MyVideosManager.getInstance();
                String nowPlayingId = mNowPlayingVideo.getId();
                MyVideosItem[] items = myVideosManager.mWatchlistManager != null
                        ? toItems(myVideosManager.mWatchlistManager.getItems())
                        : null;

                if (items != null) {
                    // the item listed before the playing video is played next
                    for (int i = 0; i < items.length; i++) {
                        if (TextUtils.equals(items[i].getId(), nowPlayingId)) {
                            if (i - 1 >= 0) {
                                upNextItem = items[i - 1];
                            }
                            break;
                        }
                    }
                }
                break;
            }

            // Any other list type leaves upNextItem null and falls through to requestUpNextVideo.
            default:
                break;
        }

        if (upNextItem != null) {
            selfHref = upNextItem.getItem().getSelfHref();
            // Clears any previously held up-next video before the fetch starts. UpNextLoadCallback
            // gets this fragment and the listener to deliver the result.
            setUpNextVideo((Video) null);

            // Created lazily and reused for later up-next lookups.
            if (mUpNextVideoTask == null) {
                mUpNextVideoTask = new ContentFetcher();
            }
            mUpNextVideoTask.getSingleVideoByHref2(getActivity(), selfHref, new UpNextLoadCallback(this, listener));
        } else {
            requestUpNextVideo(listener);
        }
    }

    /** The list's SDK entries, each wrapped as MyVideosManager does. */
    private static MyVideosItem[] toItems(java.util.Collection<? extends IMediaContent> content) {
        // The collection's iteration order becomes the array order, which the previous-item lookup
        // depends on. An empty collection gives an empty array and so the fallback request.
        java.util.List<MyVideosItem> items = new java.util.ArrayList<>();
        for (IMediaContent entry : content) {
            items.add(new MyVideosItem(entry));
        }
        return items.toArray(new MyVideosItem[0]);
    }
}
