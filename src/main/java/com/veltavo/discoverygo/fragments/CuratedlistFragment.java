/*
 * Shows one curated list: a background image, name and description, plus a sliding panel holding a
 * paged list of its items. onResume calls loadData while nothing is loaded; loadData resets state
 * and starts a CuratedlistPaginator. Its callback appends each page to the adapter, and for the
 * first page it stores the list and runs onFragmentDataLoaded. That method fills the header, then
 * in a posted step sizes the panel, tells the host activity, and marks data loaded. Pausing or
 * destroying the view before then cancels paging; afterwards the items are kept and a recreated
 * view is refilled from them.
 */
package com.veltavo.discoverygo.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.CuratedlistVideoAdapter;
import com.veltavo.discoverygo.auth.ImageLoader;
import com.veltavo.discoverygo.tracking.MediaAnalytics;
import com.veltavo.discoverygo.controls.decorations.BottomMarginDecoration;
import com.veltavo.discoverygo.controls.requests.SessionInvalidatedException;
import com.veltavo.discoverygo.controls.loaders.CuratedlistPaginator;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.controls.slidingpanel.SlidingUpPanelLayout;
import com.veltavo.discoverygo.controls.views.CustomImageView;
import com.veltavo.discoverygo.device.DeviceForm;
import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.listeners.ContentActionListener;
import com.veltavo.discoverygo.callbacks.BaseCallback;
import com.veltavo.discoverygo.callbacks.DataLoadable;
import com.veltavo.discoverygo.listeners.content.ContentItemListener;
import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.models.api.CuratedlistItem;
import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.discoverygo.models.api.interfaces.IVideoContentModel;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class CuratedlistFragment extends BaseContentFragment implements DataLoadable, ContentItemListener {
    private String TAG;
    private CustomImageView mCuratedlistBackground;
    private View mShowMetadataContainer;
    private TextView mShowNameTextView;
    private TextView mDescriptionTextView;
    private SlidingUpPanelLayout mSlidingUpPanelLayout;

    private RecyclerView mCuratedlistVideosRecyclerView;
    private CuratedlistVideoAdapter mCuratedlistVideoAdapter;
    private ContentActionListener mCuratedlistActivityListener;
    private PaginatedLoader mCuratedlistPagination;

    private String mCuratedlistHref;
    private Curatedlist mCuratedlist;
    private List<CuratedlistItem> mCuratedlistItems;

    /**
     * Stores the href under the "curatedlist_href" argument key that onCreate reads back.
     */
    public static CuratedlistFragment newInstance(String curatedlistHref) {
        CuratedlistFragment fragment = new CuratedlistFragment();

        Bundle bundle = new Bundle();
        bundle.putString("curatedlist_href", curatedlistHref);
        fragment.setArguments(bundle);

        return fragment;
    }

    public CuratedlistFragment() {
        TAG = CrashlyticsLogger.getTag(getClass());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ContentActionListener; otherwise the cast error is
        // rethrown with the activity named in the message.
        try {
            mCuratedlistActivityListener = (ContentActionListener) activity;
        } catch (ClassCastException castException) {
            throw new ClassCastException(activity.toString() + " must implement ICuratedlistActivityListener");
        }
    }

    /**
     * Drops view references and cancels unfinished paging, whose scroll listener is attached to the
     * recycler view being destroyed. mCuratedlist, mCuratedlistItems and a finished load's paginator
     * are kept so a recreated view can repopulate and keep paging without reloading.
     */
    @Override
    public void onDestroyView() {
        CrashlyticsLogger.logDebug2("onDestroy");

        mCuratedlistBackground = null;

        mCuratedlistVideoAdapter = null;
        mCuratedlistVideosRecyclerView = null;

        mSlidingUpPanelLayout = null;

        mShowMetadataContainer = null;
        mShowNameTextView = null;
        mDescriptionTextView = null;

        if (!isFragmentDataLoaded()) {
            cancelPendingLoad();
        }

        super.onDestroyView();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // With no arguments, an error is shown and mCuratedlistHref stays null.
        if (arguments == null) {
            showAndTrackErrorView(ErrorCode.CURATEDLIST_ERROR, "No arguments provided to " + TAG);
            return;
        }
        mCuratedlistHref = arguments.getString("curatedlist_href");

        // A null, empty or whitespace-only href shows an error, but onCreate still completes
        // normally.
        if (mCuratedlistHref == null || TextUtils.getTrimmedLength(mCuratedlistHref) == 0) {
            showAndTrackErrorView(ErrorCode.CURATEDLIST_ERROR, "Curatedlist Href bundle is null or empty");
        }
    }

    @Override
    protected View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_curatedlist, container, false);

        mCuratedlistBackground = (CustomImageView) rootView.findViewById(R.id.img_curatedlist_bg);
        mShowMetadataContainer = rootView.findViewById(R.id.container_curatedlist_metadata);
        mShowNameTextView = (TextView) rootView.findViewById(R.id.txt_curatedlist_name);
        mDescriptionTextView = (TextView) rootView.findViewById(R.id.txt_curatedlist_description);

        int videoRowSpace = getActivity().getResources().getDimensionPixelSize(R.dimen.row_show_video_divider_space);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mCuratedlistVideosRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_videos);
        // Change animations are turned off, so rows redrawn in place by notifyVisibleItemsChanged
        // do not crossfade.
        RecyclerView.ItemAnimator itemAnimator = mCuratedlistVideosRecyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator)itemAnimator).setSupportsChangeAnimations(false);
        }

        mCuratedlistVideosRecyclerView.setLayoutManager(linearLayoutManager);
        mCuratedlistVideosRecyclerView.addItemDecoration(new BottomMarginDecoration(videoRowSpace));
        mCuratedlistVideoAdapter = new CuratedlistVideoAdapter(getDeviceForm(inflater.getContext()), this);
        mCuratedlistVideosRecyclerView.setAdapter(mCuratedlistVideoAdapter);

        mSlidingUpPanelLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
        mSlidingUpPanelLayout.setEnableDragViewTouchEvents(true);
        mSlidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(float slideOffset) {
                // Alpha is the offset squared, so the header fades in slowly at first: an offset
                // of 0.5 gives 0.25. The background alpha changes only above 0.5 (0.8 gives 0.64)
                // and keeps its last value below that.
                mShowMetadataContainer.setAlpha(slideOffset * slideOffset);

                if (slideOffset > 0.5f) {
                    mCuratedlistBackground.setAlpha(slideOffset * slideOffset);
                }
            }
        });
        mSlidingUpPanelLayout.setScrollableView(mCuratedlistVideosRecyclerView);

        // When the view is recreated after a completed load, the kept items refill the new
        // adapter. The surviving paginator's scroll listener is attached to the new recycler view,
        // and the header is rebuilt.
        if (mCuratedlist != null && mCuratedlistItems != null) { // init video dataprovider with existing models
            updateVideoItems(mCuratedlistItems);
            if (mCuratedlistPagination != null) {
                mCuratedlistVideosRecyclerView.addOnScrollListener(mCuratedlistPagination.scrollListener(mCuratedlistVideosRecyclerView.getLayoutManager()));
            }

            // mark as loaded
            onFragmentDataLoaded();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        CrashlyticsLogger.logDebug2("onPause");
        super.onPause();
        // Before the first load completes, paging is cancelled. Afterwards the adapter's current
        // items, including pages added later, are saved for the next view.
        if (!isFragmentDataLoaded()) {
            cancelPendingLoad();
        } else if (mCuratedlistVideoAdapter != null) {
            mCuratedlistItems = mCuratedlistVideoAdapter.getItems();
        }
    }

    @Override
    public void onResume() {
        CrashlyticsLogger.logDebug2("onResume");
        super.onResume();
        // Starts the first load. If data is already loaded, only the rows on screen are redrawn.
        if (!isFragmentDataLoaded()) {
            loadData();
        } else if (mCuratedlistVideoAdapter != null) {
            CrashlyticsLogger.logError("updateVisibleItems");
            mCuratedlistVideoAdapter.notifyVisibleItemsChanged(mCuratedlistVideosRecyclerView);
        }
    }

    private void cancelPendingLoad() {
        CrashlyticsLogger.logError("doCancelLoad");
        if (mCuratedlistPagination != null) {
            // After cancelling, the paginator's scroll listener is detached and the field is
            // cleared, so getPagination builds a new paginator next time.
            mCuratedlistPagination.cancel();
            if (mCuratedlistVideosRecyclerView != null) {
                mCuratedlistVideosRecyclerView.removeOnScrollListener(mCuratedlistPagination.scrollListener(mCuratedlistVideosRecyclerView.getLayoutManager()));
            }
            mCuratedlistPagination = null;
        }
    }

    @Override
    public final void loadData() {
        CrashlyticsLogger.logDebug2("doLoadData");
        // Any earlier paginator is dropped before the state is reset.
        cancelPendingLoad();

        showLoaderView();
        // Clearing the flag makes the next successful page count as the first page, which sets
        // mCuratedlist and fills the header.
        setIsFragmentDataLoaded(false);
        mCuratedlist = null;
        mCuratedlistItems = new ArrayList<>();
        if (mCuratedlistVideoAdapter != null) {
            mCuratedlistVideoAdapter.clearItems();
        }
        // getPagination builds the paginator and attaches it to the recycler view, so the view
        // must already exist.
        getPagination().begin();
    }

    @Override
    protected void onFragmentDataLoaded() {
        CrashlyticsLogger.logDebug2("onFragmentDataLoaded");

        // mCuratedlist and mShowNameTextView must be set before this runs.
        MediaAnalytics.sendShowViewEvent(getActivity(), getString(R.string.analytics_pageview_curated_list)+" "+mCuratedlist.getName(), getString(R.string.analytics_screentype_curated_list), null);

        mShowNameTextView.setText(mCuratedlist.getName());

        if (mDescriptionTextView != null) {
            mDescriptionTextView.setText(mCuratedlist.getDescription());
        }

        // Posted to the UI handler so the background and description views have measured sizes
        // when it runs.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                int backgroundWidth = mCuratedlistBackground.getMeasuredWidth();
                int backgroundHeight = mCuratedlistBackground.getMeasuredHeight();
                RelEnum requestedSize;
                int loadingResId;

                // Phones request a square image and other device forms a 4:3 image, each at the
                // measured background width.
                if (getDeviceForm(mCuratedlistBackground.getContext()) == DeviceForm.Phone) {
                    requestedSize = RelEnum.IMAGE_1x1;
                    loadingResId = R.drawable.loading_1_x_1;
                } else {
                    requestedSize = RelEnum.IMAGE_4x3;
                    loadingResId = R.drawable.loading_4_x_3;
                }

                String imageProps = mCuratedlist.getImageHref(requestedSize, backgroundWidth);

                // If no image href is available, the background is left as it is.
                if (imageProps != null) {
                    ImageLoader.loadInto(getActivity(), imageProps, mCuratedlistBackground, loadingResId);
                }

                int slidingPanelSize;
                if (getDeviceForm(mCuratedlistBackground.getContext()) == DeviceForm.Phone) {
                    // The panel fills the screen below the image: with a 1920 px screen and a 1080
                    // px background, the panel height is 840.
                    slidingPanelSize = DeviceUtils.getScreenSize(getActivity()).y - backgroundHeight;
                } else {
                    // on other device forms, show panel at the bottom of the text description
                    int[] descViewPosition = new int[2];
                    int descHeight = mDescriptionTextView.getMeasuredHeight();
                    mDescriptionTextView.getLocationInWindow(descViewPosition);
                    // The panel starts below the description: with its top at 600, a height of 200
                    // and a 1600 px screen, the panel height is 800.
                    slidingPanelSize = DeviceUtils.getScreenSize(getActivity()).y - (descViewPosition[1] + descHeight);
                }

                mSlidingUpPanelLayout.setPanelHeight(slidingPanelSize);

                // The activity is told and the content shown before the loaded flag is set.
                // Failures up to this point still show the error view.
                mCuratedlistActivityListener.onCuratedlistLoaded(mCuratedlist);
                showContentView();
                setIsFragmentDataLoaded(true);
            }
        });
    }

    @Override
    public final void onCuratedItem(CuratedlistItem curatedlistItem) {
        // Only video items are recorded as the last clicked video, but every item is passed to the
        // activity.
        if (curatedlistItem.getItem() instanceof  IVideoContentModel) {
            setLastVideoClicked((IVideoContentModel) curatedlistItem.getItem());
        }
        mCuratedlistActivityListener.onCuratedlistItemClicked(curatedlistItem);
    }

    @Override
    public final void onVideoTapped(Video video) {
        mCuratedlistActivityListener.onVideoClicked(video);
    }

    @Override
    public final void onVideoLongPressed(Video video) {
        mCuratedlistActivityListener.onVideoLongClicked(video);
    }

    @Override
    public final void onVideoOptions(Video video) {
        mCuratedlistActivityListener.onVideoOptionsClicked(video);
    }

    @Override
    public final void onContentItemSelected(ErrorCode errorCode) {
        // Shows the given error code with no message.
        showAndTrackErrorView(errorCode, null);
    }

    private PaginatedLoader getPagination() {
        // The paginator is built once per load, and its scroll listener is attached only at
        // creation.
        if (mCuratedlistPagination == null) {
            mCuratedlistPagination = new CuratedlistPaginator(mCuratedlistHref, new BaseCallback() {
                @Override
                public void onSuccess2(Object result) {
                    Curatedlist pageCuratedlist = (Curatedlist)result;
                    super.onSuccess2(pageCuratedlist);
                    // Every page is appended. Only a page arriving while the flag is unset becomes
                    // mCuratedlist and triggers the header setup.
                    updateVideoItems(pageCuratedlist.getItems());
                    if (!isFragmentDataLoaded()) {
                        mCuratedlist = pageCuratedlist;
                        onFragmentDataLoaded();
                    }
                }

                @Override
                public void onNoNextUrl() {
                    super.onNoNextUrl();
                    // Once there are no more pages, the adapter's loading row is hidden, if the
                    // view still exists.
                    if (mCuratedlistVideoAdapter != null) {
                        mCuratedlistVideoAdapter.hideLoader();
                    }
                }

                @Override
                public void onFailure(Exception ex) {
                    super.onFailure(ex);

                    // Errors are shown only before the first load completes. Failures on later
                    // pages go only to the base callback.
                    if (!isFragmentDataLoaded()) {
                        if (ex instanceof  SessionInvalidatedException) {
                            onSessionInvalidated();
                        } else {
                            showAndTrackErrorView(ErrorCode.CURATEDLIST_ERROR, ex.getMessage());
                        }
                    }
                }

                @Override
                public Context getContext() {
                    // Returns null once the activity is destroyed, rather than a dead activity.
                    if (isActivityDestroyed()) {
                        return null;
                    } else {
                        return getActivity();
                    }
                }
            });
            mCuratedlistVideosRecyclerView.addOnScrollListener(mCuratedlistPagination.scrollListener(mCuratedlistVideosRecyclerView.getLayoutManager()));
        }

        return mCuratedlistPagination;
    }

    private void updateVideoItems(List<CuratedlistItem> items) {
        // Null or empty pages are ignored, as are pages that arrive while no view exists.
        if (mCuratedlistVideoAdapter != null && items != null && items.size() > 0) {
            mCuratedlistVideoAdapter.addItems(items);
        }
    }
}
