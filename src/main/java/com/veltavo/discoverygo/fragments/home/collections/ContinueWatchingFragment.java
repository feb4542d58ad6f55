/*
 * Shows a horizontal "continue watching" row whose items arrive page by page from a media content
 * paginator. loadData always cancels any running load first; getPagination then builds a new
 * MediaContentPaginator, hooks its scroll listener onto the list, and begin starts fetching. The
 * pagination callback wraps each IMediaContent in a MyVideosItem and merges the batch into the
 * adapter. The first reply marks the fragment loaded and shows the content; a failure before that
 * shows an error view or triggers the session-invalidated path. Item clicks and info actions come
 * back from the adapter to this fragment, which passes them on to the host activity.
 */
package com.veltavo.discoverygo.fragments.home.collections;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.adapters.ContinueWatchingAdapter;
import com.veltavo.discoverygo.controls.decorations.BottomRightSpaceDecoration;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.controls.loaders.MediaContentPaginator;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.listeners.activity.video.HomeActivityContinueWatchingListener;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.listeners.content.DataLoadListener;
import com.veltavo.discoverygo.listeners.content.MyVideosListener;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.List;

public class ContinueWatchingFragment extends BaseContentFragment implements DataLoadable, MyVideosListener, DataLoadListener {

    private String TAG = CrashlyticsLogger.getTag(getClass());

    /**
     * The live loader, or null when none is running; getPagination creates it lazily and
     * cancelLoad cancels it and drops it.
     */
    private PaginatedLoader mContinueWatchingPagination;
    /**
     * The scroll listener the loader produced, kept so that cancelLoad can detach exactly that
     * instance from the list.
     */
    private RecyclerView.OnScrollListener mContinueWatchingScrollListener;

    private RecyclerView mContinueWatchingRecyclerView;
    private ContinueWatchingAdapter mContinueWatchingAdapter;
    private TextView mHeaderTextView;
    private HomeActivityContinueWatchingListener mHomeActivityContinueWatchingListener;
    /**
     * Set when an empty page has triggered a reload, so only the first empty result retries;
     * nothing in this class sets it back to false.
     */
    private boolean reloadData = false;

    public static ContinueWatchingFragment newInstance() {
        return new ContinueWatchingFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        CrashlyticsLogger.logInfo2("onAttach");
        super.onAttach(activity);
        // The host activity must implement HomeActivityContinueWatchingListener; otherwise
        // attaching fails with a ClassCastException that names the activity.
        try {
            mHomeActivityContinueWatchingListener = (HomeActivityContinueWatchingListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement IHomeActivityContinueWatchingListener");
        }
    }

    @Override
    public void onDetach() {
        CrashlyticsLogger.logInfo2("onDetach");
        mHomeActivityContinueWatchingListener = null;
        super.onDetach();
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CrashlyticsLogger.logDebug2("onCreateDelegateView");

        // The layout must contain txt_continue_watching_header, because its text is read below
        // without a null check.
        final View mRootView = inflater.inflate(R.layout.fragment_home_tab_featuredpage_continue_watching, container, false);

        mHeaderTextView = (TextView) mRootView.findViewById(R.id.txt_continue_watching_header);

        mContinueWatchingRecyclerView = (RecyclerView) mRootView.findViewById(R.id.rv_continue_watching);
        if (mContinueWatchingRecyclerView != null) {
            int recyclerBottomSpacing = getActivity().getResources().getDimensionPixelSize(R.dimen.shows_az_divider_space);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mContinueWatchingRecyclerView.addItemDecoration(new BottomRightSpaceDecoration(0, recyclerBottomSpacing));

            // The adapter receives the header text as a plain string, and this fragment as the
            // listener for item clicks and video actions.
            mContinueWatchingAdapter = new ContinueWatchingAdapter(getActivity(), mHeaderTextView.getText().toString(), this);

            //disable item changed animation
            RecyclerView.ItemAnimator animator = mContinueWatchingRecyclerView.getItemAnimator();
            // Only SimpleItemAnimator exposes the change-animation switch; any other animator is
            // left as it is.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }

            mContinueWatchingRecyclerView.setLayoutManager(layoutManager);
            mContinueWatchingRecyclerView.setAdapter(mContinueWatchingAdapter);

        }

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logInfo2("onDestroyView");

        // The view fields are cleared before cancelLoad, so it cancels the loader and forgets the
        // listener without calling back into the list that is being torn down.
        mContinueWatchingRecyclerView = null;
        mContinueWatchingAdapter = null;

        cancelLoad();

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logInfo2("onPause");
        super.onPause();
        // If the data has not been marked loaded by the time the fragment pauses, a fresh load is
        // started here.
        if (!isFragmentDataLoaded()) {
            loadData();
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logInfo2("onResume");
        super.onResume();

        // Every resume reloads from the start, because loadData replaces the paginator, unless the
        // activity is already destroyed.
        if (!isActivityDestroyed()) {
            loadData();
        }
    }

    /**
     * Does nothing when no loader exists; otherwise it cancels the loader and unhooks its scroll
     * listener so the old loader gets no more scroll events.
     */
    private void cancelLoad() {
        CrashlyticsLogger.logError("doCancelLoad");

        if (mContinueWatchingPagination != null) {
            mContinueWatchingPagination.cancel();
            mContinueWatchingPagination = null;
            if (mContinueWatchingRecyclerView != null && mContinueWatchingScrollListener != null) {
                mContinueWatchingRecyclerView.removeOnScrollListener(mContinueWatchingScrollListener);
            }
            mContinueWatchingScrollListener = null;
        }
    }

    @Override
    public final void loadData() {
        CrashlyticsLogger.logInfo2("doLoadData");

        cancelLoad();

        if (!isActivityDestroyed()) {
            getPagination().begin();
        } else {
            onFragmentDataLoaded();
        }
    }

    @Override
    public void onFragmentDataLoaded() {
        CrashlyticsLogger.logInfo2("onFragmentDataLoaded");

        showContentView();
        setIsFragmentDataLoaded(true);
    }

    @Override
    public final void onMyVideosItem(MyVideosItem item) {
        CrashlyticsLogger.logInfo2("onContinueWatchingItemClicked");
        mHomeActivityContinueWatchingListener.onMyVideosItem(item);
        if (item.getItem() instanceof IVideoContentModel) {
            setLastVideoClicked((IVideoContentModel) item.getItem());
        }
    }

    @Override
    public final void onRefresh() {
        CrashlyticsLogger.logInfo2("onContinueWatchingWatchlistAddButtonClicked");
    }

    @Override
    public final void onLoadMore() {
        CrashlyticsLogger.logInfo2("onContinueWatchingWatchlistRemoveButtonClicked");
    }

    @Override
    public final void onVideoAction(Video video) {
        CrashlyticsLogger.logInfo2("onInfoButtonClicked");
        mHomeActivityContinueWatchingListener.onVideoInfoClicked(video);
    }

    @NonNull
    private BaseCallback<IMediaContent> createPaginationCallback() {
        return new BaseCallback<IMediaContent>() {
            @Override
            public final void onSuccessList(final List<IMediaContent> items) {
                super.onSuccessList(items);

                if (mContinueWatchingAdapter != null && items != null) {
                    // Wrap each media content into a MyVideosItem
                    final List<MyVideosItem> list = (List<MyVideosItem>) com.annimon.stream.Stream.of(items)
                            .map((com.annimon.stream.function.Function<IMediaContent, MyVideosItem>) MyVideosItem::new)
                            .collect(com.annimon.stream.Collectors.toList());
                    mContinueWatchingAdapter.mergeItems(list);

                    // For example, if the first page comes back empty, reloadData becomes true and
                    // loadData replaces this paginator with a new one; if that one is also empty,
                    // no further reload happens.
                    if(items.size() == 0 && !reloadData){
                        reloadData = true;
                        loadData();
                    }
                }

                // The first successful reply, even an empty one, marks the fragment loaded.
                if (!isFragmentDataLoaded()) {
                    onFragmentDataLoaded();
                }
            }

            @Override
            public final Context getContext() {
                // Returns null once the activity is destroyed, which lets the loader see that
                // there is no usable context.
                return isActivityDestroyed() ? null : getActivity();
            }

            @Override
            public final void onFailure(final Exception e) {
                super.onFailure(e);

                // A failure after the first load leaves the shown list alone; before it, an
                // invalidated session is routed to onSessionInvalidated and any other error shows
                // HOME_SCREEN_ERROR.
                if (!isFragmentDataLoaded()) {
                    if (e instanceof SessionInvalidatedException) {
                        onSessionInvalidated();
                    } else {
                        showAndTrackErrorView(ErrorCode.HOME_SCREEN_ERROR, e.getMessage());
                    }
                }
            }

            @Override
            public final void onNoNextUrl() {
                super.onNoNextUrl();
                if (mContinueWatchingAdapter != null && mContinueWatchingRecyclerView != null) {
                    // post defers the call to the list's UI thread queue; the adapter is checked
                    // again there because the view may have been destroyed in between.
                    mContinueWatchingRecyclerView.post(() -> hideAdapterLoader());
                }
            }

            private void hideAdapterLoader() {
                if (mContinueWatchingAdapter != null) {
                    mContinueWatchingAdapter.hideLoader();
                }
            }
        };
    }

    /**
     * Requires the RecyclerView to exist, since its layout manager is used to build the paging
     * scroll listener; an existing loader is returned unchanged.
     */
    private PaginatedLoader getPagination() {
        if (mContinueWatchingPagination != null) {
            return mContinueWatchingPagination;
        }

        mContinueWatchingPagination = new MediaContentPaginator(null, createPaginationCallback());
        mContinueWatchingScrollListener = mContinueWatchingPagination.scrollListener(mContinueWatchingRecyclerView.getLayoutManager());
        mContinueWatchingRecyclerView.addOnScrollListener(mContinueWatchingScrollListener);

        return mContinueWatchingPagination;
    }
}
