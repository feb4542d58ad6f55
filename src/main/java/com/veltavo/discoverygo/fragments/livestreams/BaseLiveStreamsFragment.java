/*
 * Base for fragments that list live streams in a RecyclerView and load them page by page through a
 * LiveStreamPaginator started from the LIVESTREAMS link. Subclasses give the layout and
 * orientation; orientation picks both the layout manager direction and the item decoration.
 * loadData cancels any running paginator, clears the list and starts a new one; every page is
 * appended to the adapter, and the first page, while the fragment is not yet marked loaded, either
 * marks it loaded or shows an error. The loaded flag drives the lifecycle: onResume loads when
 * unset, onPause cancels an unfinished load, and onDestroyView resets it so the next view reloads.
 */
package com.veltavo.discoverygo.fragments.livestreams;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.LiveStreamsAdapter;
import com.veltavo.discoverygo.api.FrontDoorFetcher;
import com.veltavo.discoverygo.controls.decorations.DividerDecoration;
import com.veltavo.discoverygo.controls.decorations.RightSpaceDecoration;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.controls.loaders.LiveStreamPaginator;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.listeners.LiveStreamListener;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.listeners.content.LiveStreamsFragmentListener;
import com.veltavo.discoverygo.models.api.LiveStream;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLiveStreamsFragment extends BaseContentFragment implements DataLoadable, LiveStreamsFragmentListener {
    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * Host activity, set in onAttach and cleared in onDetach; it receives the stream picked in the
     * list.
     */
    private LiveStreamListener mLiveStreamsActivityListener;
    protected LiveStreamsAdapter mLiveStreamsAdapter;
    protected RecyclerView mLiveStreamsRecyclerView;
    /**
     * Items kept across view recreation: snapshotted from the adapter on pause, reset to empty by
     * loadData, replaced by the first page, and used to refill a newly created adapter.
     */
    private List<LiveStream> mLiveStreams;
    /**
     * The paginator and its scroll listener are created together in getPagination and dropped
     * together in cancelLoad; a null paginator means no load is running.
     */
    private PaginatedLoader mLiveStreamsPagination;
    private RecyclerView.OnScrollListener mLiveStreamsScrollListener;

    /**
     * The layout must contain a RecyclerView with the id rv_livestreams.
     */
    public abstract int getLayoutResId();

    public abstract LiveStreamsAdapter.Orientation getOrientation();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mLiveStreamsActivityListener = (LiveStreamListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ILiveStreamsActivityListener");
        }
    }

    @Override
    public void onDetach() {
        CrashlyticsLogger.logDebug2("onDetach");
        mLiveStreamsActivityListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                                            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        // The same pixel gap is used by whichever decoration the orientation picks.
        int spaceWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.livestream_divider_space);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(getOrientation() == LiveStreamsAdapter.Orientation.VERTICAL ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL);

        mLiveStreamsRecyclerView = (RecyclerView) view.findViewById(R.id.rv_livestreams);
        RecyclerView.ItemAnimator animator = mLiveStreamsRecyclerView.getItemAnimator();
        // Turning off change animations makes updated items rebind in place instead of
        // cross-fading.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        mLiveStreamsRecyclerView.setLayoutManager(layoutManager);
        // Vertical lists get dividers; horizontal lists get a right-hand gap after each item.
        RecyclerView.ItemDecoration itemDecoration = (getOrientation() == LiveStreamsAdapter.Orientation.VERTICAL)
                ? new DividerDecoration(getActivity(), spaceWidth)
                : new RightSpaceDecoration(spaceWidth);
        mLiveStreamsRecyclerView.addItemDecoration(itemDecoration);
        mLiveStreamsAdapter = new LiveStreamsAdapter(getOrientation(), this);
        mLiveStreamsRecyclerView.setAdapter(mLiveStreamsAdapter);

        // Refills the new adapter with the items kept from a previous view; updateAdapter skips a
        // null or empty list, as on first creation.
        if (mLiveStreamsAdapter != null) {
            updateAdapter(mLiveStreams);
        }

        return view;
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();
        // An unfinished load is cancelled so onResume restarts it from scratch; a finished one
        // keeps the adapter's items for the next view.
        if (!isFragmentDataLoaded()) {
            cancelLoad();
        } else if (mLiveStreamsAdapter != null) {
            mLiveStreams = mLiveStreamsAdapter.getItems();
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();
        if (!isFragmentDataLoaded()) {
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");
        // Cancelling with the view matters because the paginator's scroll listener is bound to
        // this RecyclerView. The loaded flag is reset so onResume runs loadData, which builds a
        // fresh paginator for the new view.
        mLiveStreamsRecyclerView = null;
        cancelLoad();
        setIsFragmentDataLoaded(false);
        super.onDestroyView();
    }

    /**
     * Does nothing when no paginator exists; otherwise it stops the paginator and clears both
     * references, so the next getPagination builds a new pair. The scroll listener is removed only
     * while the RecyclerView is still held.
     */
    private void cancelLoad() {
        CrashlyticsLogger.logError("doCancelLoad");
        if (mLiveStreamsPagination != null) {
            mLiveStreamsPagination.cancel();
            if (mLiveStreamsRecyclerView != null) {
                mLiveStreamsRecyclerView.removeOnScrollListener(mLiveStreamsScrollListener);
            }
            mLiveStreamsScrollListener = null;
            mLiveStreamsPagination = null;
        }
    }

    /**
     * Needs the view to exist, because getPagination attaches the scroll listener to the
     * RecyclerView. The loaded flag is cleared before starting so the first successful page
     * finishes the load, and the list and adapter are emptied first so a reload does not append to
     * old items.
     */
    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");
        cancelLoad();
        showLoaderView();
        setIsFragmentDataLoaded(false);
        mLiveStreams = new ArrayList<>();
        if (mLiveStreamsAdapter != null) {
            mLiveStreamsAdapter.clearItems();
        }
        getPagination().begin();
    }

    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");
        // On an empty result the flag stays false, so the next onResume tries to load again.
        if (mLiveStreams == null || mLiveStreams.size() == 0) {
            showAndTrackErrorView(ErrorCode.LIVESTREAM_ERROR, "Live Streams is null or empty");
            return;
        }
        showContentView();
        setIsFragmentDataLoaded(true);
    }

    @Override
    public final void onLiveStreamSelected(LiveStream liveStream) {
        mLiveStreamsActivityListener.onLiveStream(liveStream);
    }

    /**
     * Built lazily; after cancelLoad has cleared it, the next call creates a new paginator and
     * attaches its scroll listener to the current layout manager.
     */
    private PaginatedLoader getPagination() {
        if (mLiveStreamsPagination == null) {
            mLiveStreamsPagination = new LiveStreamPaginator(
                    FrontDoorFetcher.getRequests().getLinkHref(RelEnum.LIVESTREAMS),
                    new BaseCallback<LiveStream>() {
                        @Override
                        public Context getContext() {
                            // Returns null once the activity is destroyed, so the callback gets no
                            // context from a dead activity.
                            if (isActivityDestroyed()) {
                                return null;
                            }
                            return getActivity();
                        }

                        @Override
                        public void onSuccessList(List<LiveStream> data) {
                            super.onSuccessList(data);

                            // Every page is appended, but only the first, while the flag is unset,
                            // becomes mLiveStreams; for example, pages of 10 and then 10 leave 20
                            // items in the adapter and the flag set after the first.
                            updateAdapter(data);
                            if (!isFragmentDataLoaded()) {
                                mLiveStreams = data;
                                onFragmentDataLoaded();
                            }

                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            // Failures after the first page is loaded are ignored, so the list
                            // already shown stays; an invalidated session is handed to
                            // onSessionInvalidated instead of the error view.
                            if (!isFragmentDataLoaded()) {
                                if (e instanceof SessionInvalidatedException) {
                                    onSessionInvalidated();
                                    return;
                                }
                                showAndTrackErrorView(ErrorCode.LIVESTREAM_ERROR, e.getMessage());
                            }
                        }

                        @Override
                        public void onNoNextUrl() {
                            super.onNoNextUrl();
                            // When there is no next page, the adapter's loading row is hidden.
                            if(mLiveStreamsAdapter!=null){
                                mLiveStreamsAdapter.hideLoader();
                            }
                        }
                    });
            mLiveStreamsScrollListener = mLiveStreamsPagination.scrollListener(mLiveStreamsRecyclerView.getLayoutManager());
            mLiveStreamsRecyclerView.addOnScrollListener(mLiveStreamsScrollListener);
        }
        return mLiveStreamsPagination;
    }

    private void updateAdapter(List<LiveStream> liveStreams) {
        // Null or empty pages are skipped, and so is any call made before the adapter exists.
        if (mLiveStreamsAdapter != null && liveStreams != null && liveStreams.size() > 0) {
            mLiveStreamsAdapter.addItems(liveStreams);
        }
    }
}
