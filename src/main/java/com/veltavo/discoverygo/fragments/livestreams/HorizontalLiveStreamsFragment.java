/*
 * Horizontal live stream list that scrolls to the stream now playing and passes touches on the
 * list to the host activity. newInstance stores the now-playing stream in the arguments, and
 * onCreate reads it back, showing an error view when the arguments or the stream are missing. Once
 * the base class has built the list, the stream is handed to the adapter, a touch listener
 * forwards down and up events, and an InitialScrollListener scrolls to the stream once items are
 * laid out. The host must implement LiveStreamsFragmentTouchListener as well as the base class's
 * listener.
 */
package com.veltavo.discoverygo.fragments.livestreams;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.LiveStreamsAdapter;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.listeners.videoplayer.live.LiveStreamsFragmentTouchListener;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

public class HorizontalLiveStreamsFragment extends BaseLiveStreamsFragment {
    private String TAG = CrashlyticsLogger.getTag(getClass());

    private LiveStreamsFragmentTouchListener mLiveStreamsFragmentTouchListener;
    /**
     * Also set directly on the adapter in onCreateDelegateView, where the adapter compares items
     * against it.
     */
    private LiveStream mNowPlayingLiveStream;

    public static HorizontalLiveStreamsFragment newInstance(LiveStream nowPlayingLiveStream) {
        HorizontalLiveStreamsFragment fragment = new HorizontalLiveStreamsFragment();
        Bundle args = new Bundle();
        args.putParcelable("now_playing_live_stream", nowPlayingLiveStream);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Missing arguments show an error view and leave the now-playing stream null.
        if (args == null) {
            showAndTrackErrorView(ErrorCode.SHOWS_ERROR, "No arguments provided to " + TAG);
            return;
        }
        mNowPlayingLiveStream = args.getParcelable("now_playing_live_stream");
        if (mNowPlayingLiveStream == null) {
            showAndTrackErrorView(ErrorCode.LIVESTREAM_ERROR, "Now Playing Live Stream bundle is null or empty");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails on attach with a ClassCastException naming the activity when the host lacks
            // the touch listener.
            mLiveStreamsFragmentTouchListener = (LiveStreamsFragmentTouchListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ILiveStreamsFragmentTouchListener");
        }
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
        // The base call creates mLiveStreamsAdapter and mLiveStreamsRecyclerView, so both are set
        // from this point.
        View view = super.onCreateDelegateView(inflater, container, savedInstanceState);

        mLiveStreamsAdapter.mNowPlayingLiveStream = mNowPlayingLiveStream;
        mLiveStreamsRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                int action = e.getAction();
                // Only down and up are forwarded; moves and cancels are not reported.
                if (action == MotionEvent.ACTION_DOWN) {
                    mLiveStreamsFragmentTouchListener.onLiveStreamsTouchDown();
                } else if (action == MotionEvent.ACTION_UP) {
                    mLiveStreamsFragmentTouchListener.onLiveStreamsTouchUp();
                }
                // Returning false never intercepts, so the list still scrolls and its items still
                // receive the touch.
                return false;
            }
        });
        // Runs on every layout change of the list until the now-playing stream has been scrolled
        // to.
        mLiveStreamsRecyclerView.addOnLayoutChangeListener(new InitialScrollListener(this));
        return view;
    }

    @Override
    public final LiveStreamsAdapter.Orientation getOrientation() {
        return LiveStreamsAdapter.Orientation.HORIZONTAL;
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_horizontal_livestream;
    }
}
