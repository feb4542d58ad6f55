/*
 * Watchlist tab of the my-videos screen. It loads content through a MediaContentLoader, keeps only
 * items that are not shows, series or specials, and lets the user delete entries. An Edit/Done
 * button puts both the adapter and the host listener into or out of edit mode. Pressing Done sends
 * the adapter's marked ids to the watchlist manager; when that call succeeds, it removes the
 * selected rows and shows a count toast.
 */
package com.veltavo.discoverygo.fragments.myvideos;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.EndpointProvider;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.discoverygo.controls.loaders.MediaContentLoader;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.listeners.content.MyVideosFragmentListener;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.models.enums.TypeEnum;
import com.veltavo.models.interfaces.api.IMediaContent;

import java.util.Collection;
import java.util.List;

public class WatchlistFragment extends AbstractMyVideosFragment {

    private Button mEditButton;

    /**
     * Use this factory. The Done flow needs both the resolved EndpointProvider and the host
     * listener, and a fragment built any other way has neither.
     */
    public static WatchlistFragment newInstance(MyVideosFragmentListener myVideosFragmentListener) {
        WatchlistFragment fragment = new WatchlistFragment();
        fragment.mScheduler = DiscoveryContainer.resolve(EndpointProvider.class);
        fragment.setMyVideosFragmentListener(myVideosFragmentListener);
        return fragment;
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateDelegateView(inflater, container, savedInstanceState);
        mEditButton = (Button) rootView.findViewById(R.id.btn_edit);
        mEditButton.setTextColor(ColorHelper.getThemeColor());
        mEditButton.setOnClickListener(new View.OnClickListener() {
            // Toggles between Edit and Done button
            @Override
            public void onClick(View view) {
                // The button's current label is the only record of the mode: the edit string means
                // edit mode is off.
                if (mEditButton.getText().equals(getResources().getString(R.string.edit))) {
                    mEditButton.setText(getResources().getString(R.string.done));
                    mMyVideosFragmentListener.setEditMode(true);
                    mMyVideosVideoAdapter.setEditMode(true);
                } else {
                    mEditButton.setText(getResources().getString(R.string.edit));
                    mMyVideosFragmentListener.setEditMode(false);
                    mMyVideosVideoAdapter.setEditMode(false);
                    // Removes the items marked for deletion
                    final Collection<String> items = mMyVideosVideoAdapter.mDeletionItems;
                    // The request subscribes on the profile scheduler and delivers on the refresh
                    // scheduler. A failure is only logged, so the rows stay in the list.
                    MyVideosManager.getWatchlistManager().containsAnyAsync(items)
                            .subscribeOn(mScheduler.getProfileRequest())
                            .observeOn(mScheduler.getRefreshRequest())
                            .subscribe(aBoolean -> onItemsRemoved(items, aBoolean),
                                    throwable -> Log.e("WatchlistFragment", "Watchlist request failed", throwable));
                }
            }
        });
        return rootView;
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_watchlist;
    }

    @Override
    protected final MyVideosTypeEnum getMyVideosType() {
        return MyVideosTypeEnum.WATCHLIST;
    }

    @Override
    protected final PaginatedLoader getPagination() {
        // Reuses the current loader when one exists. After cancelLoad nulls it, a new loader is
        // made and its scroll listener is added, which requires the list view to exist. Both paths
        // set _isLoading before reloadData calls begin.
        if (mMyItemsPagination != null) {
            _isLoading = true;
            return mMyItemsPagination;
        }

        mMyItemsPagination = new MediaContentLoader(null, createDataCallback());
        mVideoRecyclerView.addOnScrollListener(mMyItemsPagination.scrollListener(mVideoRecyclerView.getLayoutManager()));

        _isLoading = true;
        return mMyItemsPagination;
    }

    @Override
    protected final void onContentLoaded(List<IMediaContent> items) {
        showContentView();
        // Each delivered list replaces the adapter's contents. A null list leaves the rows as they
        // are but still refreshes the visibility.
        if (mMyVideosVideoAdapter != null && items != null) {
            mMyVideosVideoAdapter.clearItems();

            List<MyVideosItem> myVideosItems = Stream.of(items)
                    .map(MyVideosItem::new)
                    .filter(WatchlistFragment::isVideoItem)
                    .collect(Collectors.toList());

            mMyVideosVideoAdapter.mergeItems(myVideosItems);
        }
        updateContentVisibility();
    }

    /**
     * Only shows, series and specials are excluded; any other type, including a null type, is
     * kept.
     */
    private static boolean isVideoItem(MyVideosItem item) {
        return item.getTypeEnum() != TypeEnum.SHOW &&
                item.getTypeEnum() != TypeEnum.SERIES &&
                item.getTypeEnum() != TypeEnum.SPECIAL;
    }

    private void onItemsRemoved(final Collection<String> items, Object removed) throws Exception {
        List<MyVideosItem> selectedItems = mMyVideosVideoAdapter.getSelectedItems();
        // The rows removed are the adapter's selected items, while the toast counts the ids
        // captured at Done.
        mMyVideosVideoAdapter.removeItems(selectedItems);

        String[] itemsRemovedString = {getString(R.string.items_removed), getString(R.string.items_singular), getString(R.string.items_plural)};
        updateContentVisibility();

        // The format is the count, then the singular or plural word, then the removed text. For
        // example, 1 id uses the singular word and 3 ids use the plural.
        Toast.makeText(getActivity(), String.format("%d %s " + itemsRemovedString[0], items.size(), items.size() == 1 ? itemsRemovedString[1] : itemsRemovedString[2]), Toast.LENGTH_SHORT).show();
    }

}
