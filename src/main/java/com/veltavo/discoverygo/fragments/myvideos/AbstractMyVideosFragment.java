/*
 * Base fragment that shows a vertical, paginated list of my-videos items and switches between a
 * list container and an empty-state container. Lifecycle callbacks drive loading: on the first
 * resume, loadData clears the adapter, shows a loader and schedules reloadData after a short
 * delay, and reloadData then begins the loader supplied by the subclass. The callback built by
 * createDataCallback clears the _isLoading flag, passes items to onContentLoaded and marks the
 * fragment as loaded. Pausing, hiding or destroying the view cancels the loader and drops it, so
 * the next getPagination call builds a fresh one.
 */
package com.veltavo.discoverygo.fragments.myvideos;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.ads.EndpointProvider;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.MyVideosAdapter;
import com.veltavo.discoverygo.auth.AuthManager;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.controls.decorations.BottomMarginDecoration;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.fragments.BaseContentFragment;
import com.veltavo.discoverygo.listeners.content.MyVideosAdapterListener;
import com.veltavo.discoverygo.listeners.content.MyVideosFragmentListener;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DeviceUtils;
import com.veltavo.discoverygo.models.api.Show;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.List;

public abstract class AbstractMyVideosFragment extends BaseContentFragment implements DataLoadable, MyVideosAdapterListener {

    protected String TAG = CrashlyticsLogger.getTag(getClass());

    protected MyVideosFragmentListener mMyVideosFragmentListener;

    protected RecyclerView mVideoRecyclerView;
    protected LinearLayout mMyVideosContainer;
    protected RelativeLayout mEmptyVideosContainer;

    protected MyVideosAdapter mMyVideosVideoAdapter;

    protected PaginatedLoader mMyItemsPagination;

    /**
     * Holds the endpoints whose schedulers WatchlistFragment passes to subscribeOn and observeOn;
     * it is set by that class's factory method.
     */
    protected EndpointProvider mScheduler;

    /**
     * Flag indicating fragment data is currently loading
     */
    boolean _isLoading = false;

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        CrashlyticsLogger.logDebug2("onCreateDelegateView");
        View view = inflater.inflate(getLayoutResId(), container, false);
        mVideoRecyclerView = (RecyclerView) view.findViewById(R.id.rv_videos);
        RecyclerView.ItemAnimator animator = mVideoRecyclerView.getItemAnimator();

        // With change animations off, rows that are rebound in place, as in
        // notifyVisibleItemsChanged, redraw directly instead of cross-fading.
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        mMyVideosContainer = (LinearLayout) view.findViewById(R.id.container_videos);
        mEmptyVideosContainer = (RelativeLayout) view.findViewById(R.id.container_empty_videos);

        // The adapter receives this fragment as its listener, so taps on rows come back through
        // onVideoClicked, onContinueWatchingVideoClicked and onShowClicked.
        mMyVideosVideoAdapter = new MyVideosAdapter(getDeviceForm(inflater.getContext()), getMyVideosType(), this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        int bottomMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.row_myvideos_divider_height);
        mVideoRecyclerView.setLayoutManager(linearLayoutManager);
        mVideoRecyclerView.setAdapter(mMyVideosVideoAdapter);
        // Each row gets a bottom margin equal to the divider-height dimension, which spaces the
        // rows apart.
        mVideoRecyclerView.addItemDecoration(new BottomMarginDecoration(bottomMargin));

        return view;
    }

    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroyView");
        mVideoRecyclerView = null;
        mMyVideosVideoAdapter = null;
        cancelLoad();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        CrashlyticsLogger.logDebug2("onDetach");
        // The host listener is cleared only on phones; on other device forms it stays set after
        // detach.
        if (DeviceUtils.getDeviceForm(getActivity()) == DeviceForm.Phone) {
            mMyVideosFragmentListener = null;
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();

        // A load stopped here is cancelled and the flag is reset, so the next onResume or
        // visibility change can start a new one.
        if (_isLoading) {
            cancelLoad();
        }
    }

    @Override
    public void onResume() {
        // Without a view there is nothing to fill, so the method returns before any logging or
        // loading.
        if (getView() == null) {
            return;
        }
        CrashlyticsLogger.logDebug2("onResume");

        super.onResume();
        
        // A full load runs only when nothing has loaded yet and auth is idle. In every other case,
        // including an unfinished first load while auth is busy, pagination resumes through
        // reloadData and the visible rows are rebound.
        if (!isFragmentDataLoaded() && !AuthManager.getInstance().isBusy()) {
            loadData();
        } else {
            reloadData();

            if (mMyVideosVideoAdapter != null) {
                CrashlyticsLogger.logDebug2("updateVisibleItems");
                mMyVideosVideoAdapter.notifyVisibleItemsChanged(mVideoRecyclerView);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        CrashlyticsLogger.logDebug2("setUserVisibleHint " + visible);
        super.setUserVisibleHint(visible);

        // Becoming visible with a view resumes loading. Becoming hidden always cancels it.
        // Becoming visible before the view exists does nothing.
        if (visible && getView() != null) {
            reloadData();
        } else if (!visible) {
            cancelLoad();
        }
    }

    /**
     * Stops the current loader, detaches its scroll listener while the list still exists, and
     * nulls the loader so getPagination creates a new one. The flag is cleared even when there was
     * no loader.
     */
    private void cancelLoad() {
        CrashlyticsLogger.logDebug2("doCancelLoad");
        if (mMyItemsPagination != null) {
            mMyItemsPagination.cancel();
            if (mVideoRecyclerView != null) {
                mVideoRecyclerView.removeOnScrollListener(mMyItemsPagination.scrollListener(mVideoRecyclerView.getLayoutManager()));
            }
            mMyItemsPagination = null;
        }
        _isLoading = false;
    }

    /**
     * Because the loaded flag is reset here, the next successful callback calls
     * onFragmentDataLoaded and switches from the loader to the content view.
     */
    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");
        if (_isLoading) {
            cancelLoad();
        }
        showLoaderView();
        setIsFragmentDataLoaded(false);
        if (mMyVideosVideoAdapter != null) {
            mMyVideosVideoAdapter.clearItems();
        }
        scheduleDelayedReload();
    }

    /**
     * The _isLoading guard keeps a second begin from starting while a load is running. Once the
     * activity is destroyed, no request starts and the fragment is simply marked as loaded.
     */
    protected void reloadData() {
        if (_isLoading) {
            CrashlyticsLogger.logDebug2("doReloadData already loading");
            return;
        }

        if (!isActivityDestroyed()) {
            CrashlyticsLogger.logDebug2("doReloadData getPagination");
            getPagination().begin();
        } else {
            CrashlyticsLogger.logDebug2("doReloadData onFragmentDataLoaded");
            onFragmentDataLoaded();
        }
    }

    protected abstract MyVideosTypeEnum getMyVideosType();

    protected abstract int getLayoutResId();

    protected abstract PaginatedLoader getPagination();

    protected abstract void onContentLoaded(List<IMediaContent> items);

    /**
     * These click handlers dereference the host listener without checking it, so they require
     * setMyVideosFragmentListener to have run; on phones the listener is null again after
     * onDetach.
     */
    @Override
    public final void onVideoClicked(Video video) {
        mMyVideosFragmentListener.onVideoClicked(video);
        setLastVideoClicked(video);
    }

    @Override
    public final void onContinueWatchingVideoClicked(Video video) {
        mMyVideosFragmentListener.onVideoSelectionChanged(video);
        setLastVideoClicked(video);
    }

    @Override
    public final void onShowClicked(Show show) {
        mMyVideosFragmentListener.onShowClicked(show);
    }

    /**
     * Builds the callback for this fragment's loaders. getContext returns null once the activity
     * is destroyed.
     */
    @NonNull
    protected final BaseCallback<IMediaContent> createDataCallback() {
        return new BaseCallback<IMediaContent>() {

            @Override
            public final Context getContext() {
                return isActivityDestroyed() ? null : getActivity();
            }

            @Override
            public final void onSuccessList(List<IMediaContent> data) {
                _isLoading = false;
                super.onSuccessList(data);

                onContentLoaded(data);

                if (!isFragmentDataLoaded()) {
                    onFragmentDataLoaded();
                }

                updateContentVisibility();
            }

            @Override
            public final void onFailure(Exception e) {
                _isLoading = false;
                super.onFailure(e);

                // Errors surface only before the first successful load. After that, a failed later
                // page is silent. An invalidated session goes to onSessionInvalidated rather than
                // the error view.
                if (!AbstractMyVideosFragment.this.isFragmentDataLoaded()) {
                    if (e instanceof SessionInvalidatedException) {
                        onSessionInvalidated();
                    } else {
                        showAndTrackErrorView(ErrorCode.HOME_SCREEN_ERROR, e.getMessage());
                    }
                }
            }

            @Override
            public final void onNoNextUrl() {
                _isLoading = false;
                super.onNoNextUrl();

                if (mMyVideosVideoAdapter != null) {
                    // hideLoader runs later on the list's message queue, so it re-checks the
                    // adapter, which onDestroyView may have nulled in the meantime.
                    mVideoRecyclerView.post(this::hideLoader);
                }
            }

            private void hideLoader() {
                if (mMyVideosVideoAdapter != null) {
                    mMyVideosVideoAdapter.hideLoader();
                }
            }
        };
    }

    @Override
    public void onFragmentDataLoaded() {
        // Clears the flag, shows content, marks the data as loaded and picks the list or empty
        // state. reloadData also calls it when the activity is destroyed.
        _isLoading = false;
        showContentView();
        setIsFragmentDataLoaded(true);
        updateContentVisibility();
    }

    protected final void setMyVideosFragmentListener(MyVideosFragmentListener myVideosFragmentListener) {
        this.mMyVideosFragmentListener = myVideosFragmentListener;
    }

    /**
     * Schedule an automatic reloading of this fragment data
     */
    private void scheduleDelayedReload() {
        CrashlyticsLogger.logDebug2("loadDelayedPagination");
        // The delay is the medium animation duration plus 10 ms; a resource value of 300 gives 310
        // ms.
        int delay = getResources().getInteger(R.integer.animation_medium) + 10;

        // The posted reload is not removed by cancelLoad, so it still runs if the fragment is
        // paused before the delay ends.
        new Handler(Looper.getMainLooper()).postDelayed(this::reloadData, delay);
    }

    protected final void updateContentVisibility() {
        // A null adapter counts as empty, so the empty-state container is shown. The adapter's
        // loader row is hidden in both cases.
        if (mMyVideosVideoAdapter != null && mMyVideosVideoAdapter.getDataCount() > 0) {
            mEmptyVideosContainer.setVisibility(View.GONE);
            mMyVideosContainer.setVisibility(View.VISIBLE);
        } else {
            mEmptyVideosContainer.setVisibility(View.VISIBLE);
            mMyVideosContainer.setVisibility(View.GONE);
        }
        if (mMyVideosVideoAdapter != null) {
            mMyVideosVideoAdapter.hideLoader();
        }
    }

}
