/*
 * Continue-watching tab of the my-videos screen. It lazily creates a MediaContentPaginator and
 * hooks its scroll listener to the inherited recycler view. Each loaded page of media content is
 * wrapped in MyVideosItem objects and appended to the inherited adapter. A reload empties the
 * adapter first, because loaded pages are only ever appended.
 */
package com.veltavo.discoverygo.fragments.myvideos;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.EndpointProvider;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.controls.loaders.MediaContentPaginator;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.listeners.content.MyVideosFragmentListener;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.List;

public class ContinueWatchingFragment extends AbstractMyVideosFragment {

    public static ContinueWatchingFragment newInstance(MyVideosFragmentListener fragmentListener) {
        ContinueWatchingFragment instance = new ContinueWatchingFragment();
        instance.mScheduler = DiscoveryContainer.resolve(EndpointProvider.class);
        instance.setMyVideosFragmentListener(fragmentListener);
        return instance;
    }

    @Override
    protected final MyVideosTypeEnum getMyVideosType() {
        return MyVideosTypeEnum.CONTINUE_WATCHING;
    }

    /**
     * The first call creates the paginator and registers its scroll listener on the recycler view.
     * Later calls return the same paginator, so the listener is added only once. Both paths set
     * _isLoading to true. The first call needs mVideoRecyclerView to exist, so the view must
     * already be created.
     */
    @Override
    protected final PaginatedLoader getPagination() {
        if (mMyItemsPagination != null) {
            _isLoading = true;
            return mMyItemsPagination;
        } else {
            // Set up the pagination for the video feed.
            mMyItemsPagination = new MediaContentPaginator(null, createDataCallback());
            mVideoRecyclerView.addOnScrollListener(mMyItemsPagination.scrollListener(mVideoRecyclerView.getLayoutManager()));
        }
        _isLoading = true;
        return mMyItemsPagination;
    }

    @Override
    protected void reloadData() {
        // The adapter is cleared before super.reloadData() so the fresh first page does not land
        // after the stale rows. onContentLoaded appends and never replaces.
        if (mMyVideosVideoAdapter != null) {
            mMyVideosVideoAdapter.clearItems();
        }
        super.reloadData();
    }

    @Override
    protected final void onContentLoaded(List<IMediaContent> mediaContent) {
        // If the adapter or the list is null, nothing is added, but the content visibility is
        // still recomputed.
        if (mMyVideosVideoAdapter != null && mediaContent != null) {
            List<MyVideosItem> newVideos = Stream.of(mediaContent)
                    .map((Function<IMediaContent, MyVideosItem>) MyVideosItem::new)
                    .collect(Collectors.toList());
            mMyVideosVideoAdapter.addItems(newVideos);
        }
        updateContentVisibility();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_continue_watching;
    }

}
