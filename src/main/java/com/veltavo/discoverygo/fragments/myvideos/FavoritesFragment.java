/*
 * Favorite-shows tab of the my-videos screen, paged through a NextUrlPaginator. An edit button
 * toggles edit mode on the parent listener and on the adapter together. Leaving edit mode starts
 * an asynchronous containsAnyAsync check on the adapter's deletion IDs. When that completes, the
 * selected rows are removed and a toast reports the count. Each loaded page first drops rows no
 * longer in the favorites list, then appends the loaded items.
 */
package com.veltavo.discoverygo.fragments.myvideos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.EndpointProvider;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.controls.loaders.NextUrlPaginator;
import com.veltavo.discoverygo.controls.loaders.PaginatedLoader;
import com.veltavo.discoverygo.listeners.content.MyVideosFragmentListener;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;
import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;
import com.veltavo.discoverygo.util.ColorHelper;
import com.veltavo.discoverygo.util.CrashlyticsLogger;
import com.veltavo.discoverygo.continuewatching.MyVideosManager;
import com.veltavo.models.interfaces.api.IMediaContent;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class FavoritesFragment extends AbstractMyVideosFragment {

    /**
     * The button's label doubles as the edit-mode state; the click handler reads it to decide
     * which way to toggle.
     */
    private Button mEditButton;

    public static FavoritesFragment newInstance(MyVideosFragmentListener fragmentListener) {
        FavoritesFragment instance = new FavoritesFragment();
        instance.mScheduler = DiscoveryContainer.resolve(EndpointProvider.class);
        instance.setMyVideosFragmentListener(fragmentListener);
        return instance;
    }

    @Override
    public View onCreateDelegateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateDelegateView(inflater, container, savedInstanceState);

        // Set empty-state text and styling
        TextView emptyTV = (TextView) rootView.findViewById(R.id.txt_empty_list_favorites);
        // These lookups assume the inflated layout holds all three IDs; a missing one leaves a
        // null that the setText calls below would dereference.
        TextView emptyAddLabelTV = (TextView) rootView.findViewById(R.id.txt_empty_add_label_favorites);
        TextView emptyCrossDeviceSyncTV = (TextView) rootView.findViewById(R.id.txt_cross_device_sync);

        emptyTV.setText(getString(R.string.favorites_empty));
        emptyAddLabelTV.setText(getString(R.string.favorite_shows_add));
        emptyCrossDeviceSyncTV.setText(getString(R.string.cross_device_data_sync));

        // Set edit button functionality
        mEditButton = (Button) rootView.findViewById(R.id.btn_edit);
        mEditButton.setTextColor(ColorHelper.getThemeColor());
        mEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // An "edit" label means edit mode is off, so this tap turns it on and relabels the
                // button "done". Any other label turns edit mode off and starts the removal.
                if (mEditButton.getText().equals(getResources().getString(R.string.edit))) {
                    mEditButton.setText(getResources().getString(R.string.done));
                    mMyVideosFragmentListener.setEditMode(true);
                    mMyVideosVideoAdapter.setEditMode(true);

                } else {
                    mEditButton.setText(getResources().getString(R.string.edit));
                    mMyVideosFragmentListener.setEditMode(false);
                    mMyVideosVideoAdapter.setEditMode(false);

                    // Only the reference to the adapter's deletion collection is held, so
                    // removeFavorites sees the collection as it is when the async result arrives.
                    final Collection<String> itemsToBeDeleted = mMyVideosVideoAdapter.mDeletionItems;
                    // The check runs on the scheduler from getLogoutRequest and is observed on the
                    // one from getRefreshRequest. If it fails, the error is only recorded through
                    // CrashlyticsLogger, and no rows are removed and no toast is shown.
                    MyVideosManager.getFavoritesManager().containsAnyAsync(itemsToBeDeleted)
                            .subscribeOn(mScheduler.getLogoutRequest())
                            .observeOn(mScheduler.getRefreshRequest())
                            .subscribe(result -> removeFavorites(itemsToBeDeleted, result),
                                    throwable -> CrashlyticsLogger.recordException(throwable));
                }
            }
        });

        return rootView;
    }

    @Override
    protected final MyVideosTypeEnum getMyVideosType() {
        return MyVideosTypeEnum.FAVORITES;
    }

    @Override
    protected final PaginatedLoader getPagination() {
        // Same lazy set-up as in the continue-watching tab, but with a NextUrlPaginator. The
        // scroll listener is registered only when the paginator is first created.
        if (mMyItemsPagination != null) {
            _isLoading = true;
            return mMyItemsPagination;
        } else {
            // Set up the pagination for the video feed.
            mMyItemsPagination = new NextUrlPaginator(null, createDataCallback());
            mVideoRecyclerView.addOnScrollListener(mMyItemsPagination.scrollListener(mVideoRecyclerView.getLayoutManager()));
        }
        _isLoading = true;
        return mMyItemsPagination;
    }

    @Override
    protected final void onContentLoaded(List<IMediaContent> mediaContent) {
        if (mMyVideosVideoAdapter != null && mediaContent != null) {
            // Remove items which are no longer in the updated list of favorite shows
            if (mMyVideosVideoAdapter.getMediaContent() != null) {
                // Set difference of shown content minus newly loaded content, using the items'
                // equals and hashCode. Example: adapter holds A, B, C and the new list is B, C, D,
                // so only A is removed. All of B, C, D are then passed to addItems.
                List<IMediaContent> removeItems = Sets.difference(new HashSet<>(mMyVideosVideoAdapter.getMediaContent()), new HashSet<>(mediaContent)).immutableCopy().asList();
                mMyVideosVideoAdapter.removeItems(removeItems);
            }

            List<MyVideosItem> newItems = Stream.of(mediaContent)
                    .map((Function<IMediaContent, MyVideosItem>) MyVideosItem::new)
                    .collect(Collectors.toList());
            mMyVideosVideoAdapter.addItems(newItems);
        }
        updateContentVisibility();
    }

    @Override
    protected final int getLayoutResId() {
        return R.layout.fragment_favoriteslist;
    }

    /**
     * Completion step of the favorites removal; result is not read. It saves the IDs of the items checked
     * in the adapter, removes those items, and reports how many were selected.
     */
    private void removeFavorites(Collection<String> itemsToDelete, Object result) throws Exception {
        // The rows removed come from the adapter's current selection, while the toast count comes
        // from the itemsToDelete collection passed in.
        List<MyVideosItem> adapterItems = mMyVideosVideoAdapter.getSelectedItems();
        List<String> menuItemIDs = Stream.of(adapterItems)
                .map((Function<MyVideosItem, String>) item -> getItemId(item))
                .collect(Collectors.toList());
        // The selected IDs are checked synchronously against the favorites manager, and the
        // returned boolean is not kept.
        MyVideosManager.getInstance().mFavoritesManager.containsAny(menuItemIDs).booleanValue();
        mMyVideosVideoAdapter.removeItems(adapterItems);

        // The items_removed text is joined into the format string itself, so it is read as part of
        // the format pattern.
        String[] stringParams = new String[]{getString(R.string.items_removed), getString(R.string.items_singular), getString(R.string.items_plural)};
        updateContentVisibility();
        // With one item the message reads "1 <singular> <removed>". With three it reads "3
        // <plural> <removed>".
        String message = String.format("%d %s " + stringParams[0], itemsToDelete.size(), itemsToDelete.size() == 1 ? stringParams[1] : stringParams[2]);
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns the ID of the media item wrapped by the row.
     */
    private static String getItemId(MyVideosItem item) {
        return item.getItem().getId();
    }

}
