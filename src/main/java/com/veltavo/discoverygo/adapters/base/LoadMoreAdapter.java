/*
 * Base RecyclerView adapter that shows its items as rows, with an optional header row at position
 * 0, an optional footer row second to last and a loader row that is always counted last.
 * getItemCount and getItemViewType work out these positions from the data count, the page size and
 * the hasHeader/hasFooter hooks. onCreateViewHolder and onBindViewHolder branch on the resulting
 * view type and leave item rows to subclasses. Hiding the loader, footer or header shrinks its
 * layout params to zero rather than removing the row. addItems, mergeItems, removeItems and
 * clearItems change the item list and send the matching notifications; when a header exists, a
 * null placeholder sits at index 0 of that list.
 */
package com.veltavo.discoverygo.adapters.base;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.ServiceConfig;
import com.veltavo.desgo.R;
import com.veltavo.discoverygo.adapters.interfaces.Unbindable;
import com.veltavo.discoverygo.device.DeviceForm;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class LoadMoreAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes for the special rows; onCreateViewHolder passes any other code to
     * createItemViewHolder, so subclasses that override getItemViewType can use their own codes
     * for item rows.
     */
    protected static final int VIEWTYPE_ITEM   = 100;
    protected static final int VIEWTYPE_FOOTER = 101;
    protected static final int VIEWTYPE_LOADER = 102;
    protected static final int VIEWTYPE_HEADER = 103;
    public DeviceForm mDeviceForm;
    protected List<T> mItems;
    /**
     * Raw request only; isLoaderVisible also requires at least one data item.
     */
    private boolean mIsLoaderVisible;
    private boolean mIsFooterVisible;
    private boolean mIsHeaderVisible;
    private Handler mUiHandler;
    protected ServiceConfig _features;

    public LoadMoreAdapter(DeviceForm deviceForm) {

        mDeviceForm = deviceForm;

        // The loader starts requested and the header shown, while the footer stays hidden until
        // setFooterVisible(true).
        mIsLoaderVisible = true;
        mIsFooterVisible = false;
        mIsHeaderVisible = true;

        _features = DiscoveryContainer.resolve(ServiceConfig.class);
    }

    public LoadMoreAdapter() {

        this(DeviceForm.Phone);

        mItems = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if(viewType == VIEWTYPE_FOOTER) {

            return createFooterViewHolder(parent);

        } else if(viewType == VIEWTYPE_LOADER) {

            // The loader row is built here directly rather than through a hook, and its size is
            // set at bind time.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_adapter_loader, parent, false);
            return new LoaderHolder(v);

        } else if(viewType == VIEWTYPE_HEADER) {

          return createHeaderViewHolder(parent);
        }

        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof LoadMoreAdapter.FooterHolder) {

            bindFooterViewHolder(holder);

        } else if(holder instanceof LoadMoreAdapter.LoaderHolder) {

            // 0 collapses the row so the loader stays bound but takes up no space.
            if(holder.itemView != null) {

                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(isLoaderVisible() ? ViewGroup.LayoutParams.MATCH_PARENT : 0, isLoaderVisible() ? ViewGroup.LayoutParams.MATCH_PARENT : 0));
            }

        } else if(holder instanceof LoadMoreAdapter.HeaderHolder) {

            if(holder.itemView != null) {

                // The height stays wrap-content, but the width collapses to 0 unless the subclass
                // reports a header and it is visible.
                holder.itemView.setLayoutParams(new RecyclerView.LayoutParams((hasHeader() && mIsHeaderVisible) ? ViewGroup.LayoutParams.MATCH_PARENT : 0, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

        } else {

            // position is the adapter position, which still counts the header row when one is
            // present.
            bindItemViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {

        // With the default page size of 1, five items, a footer and no header give 5 + 1 + 1 + 0 =
        // 7 rows; a page size of 3 with seven items gives ceil(7/3) = 3 data rows plus the loader.
        // The division is done in double so a partial page rounds up.
        return (int) Math.ceil(getDataCount() / (double) getPageSize()) + (hasFooter() ? 1 : 0) + 1 + (hasHeader() ? 1 : 0); // Pages + 1 extra (loader) + 1 for footer and 1 for header, if available
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {

        super.onViewRecycled(holder);

        // Only holders that implement Unbindable get a chance to reset, and the position passed
        // may be NO_POSITION once the holder has left the adapter.
        if(holder instanceof Unbindable) {

            ((Unbindable)holder).unbind(holder.getAdapterPosition());
        }
    }

    @Override
    public int getItemViewType(int position) {

        // The checks run in the order footer, loader, header: with 7 rows and a footer, position 5
        // is the footer, 6 is the loader, and 0 is the header only when hasHeader is true.
        return (hasFooter() && position == getItemCount() - 2) ? VIEWTYPE_FOOTER : (position == getItemCount() - 1) ? VIEWTYPE_LOADER : (position == 0 && hasHeader()) ? VIEWTYPE_HEADER : VIEWTYPE_ITEM;
    }

    /**
     * Items per row; overriding it changes how getItemCount groups the data into rows.
     */
    public int getPageSize() {

        return 1;
    }

    public final int getDataCount() {

        // Also counts the header placeholder when one was inserted.
        return mItems != null ? mItems.size() : 0;
    }

    protected abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);
    protected RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_adapter_footer, parent, false);
        return new FooterHolder(v);
    }
    protected RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_adapter_header, parent, false);
        return new HeaderHolder(v);
    }

    protected abstract void bindItemViewHolder(RecyclerView.ViewHolder holder, int position);
    protected void bindFooterViewHolder(RecyclerView.ViewHolder holder) {

        ((FooterHolder)holder).updateLayout();
    }

    /**
     * Hook that subclasses set to true to reserve the second-to-last row for a footer.
     */
    public boolean hasFooter() {

        return false;
    }

    public final boolean isFooterVisible() {

        return hasFooter() && mIsFooterVisible;
    }

    /**
     * Hook that, when true, reserves position 0 for a header row and makes addItems put a null
     * placeholder at the start of a new list.
     */
    public boolean hasHeader() {

        return false;
    }

    public final boolean isLoaderVisible() {

        // With no data the loader counts as hidden even if requested, so an empty list shows no
        // loader.
        return mIsLoaderVisible && (getDataCount() > 0);
    }

    public final void hideLoader() {

        setLoaderVisible(false);
    }

    public final void setLoaderVisible(boolean shouldShow) {

        // This compares against isLoaderVisible rather than the raw flag, so with no data a
        // request to hide returns early and leaves the flag unchanged, while a request to show is
        // stored.
        if(isLoaderVisible() == shouldShow) {

            return;
        } else {

            mIsLoaderVisible = shouldShow;
        }

        // getItemCount is at least 1 because of the loader row, so this notifies only the last
        // row, which onBindViewHolder then resizes.
        int startPosition = Math.max(getItemCount() - 1, 0);
        int itemCount = Math.min(getItemCount(), 1);

        if(itemCount > 0) {

            notifyItemRangeChanged(startPosition, itemCount);
        }
    }

    public final void setFooterVisible(boolean shouldShow) {

        if(isFooterVisible() == shouldShow) {

            return;
        } else {

            mIsFooterVisible = shouldShow;
        }

        // Targets the second-to-last row, which is the footer when hasFooter is true; with 7 rows,
        // row 5 is rebound and FooterHolder.updateLayout resizes it.
        int startPosition = Math.max(getItemCount() - 2, 0);
        int itemCount = Math.min(getItemCount(), 1);

        if(itemCount > 0) {

            notifyItemRangeChanged(startPosition, itemCount);
        }
    }

    public final List<T> getItems() {

        // Returns the live list, which is null until the first addItems and includes the header
        // placeholder when one exists.
        return mItems;
    }

    public final T getItem(int index) {

        // Returns null for a null list, an out-of-range index or the header placeholder slot.
        return mItems != null && index >= 0 && index < getDataCount() ? mItems.get(index): null;
    }

    public final Handler getUiHandler() {

        if(mUiHandler == null) {

            // Created on first use and then reused; it posts to the main thread.
            mUiHandler = new Handler(Looper.getMainLooper());
        }

        return mUiHandler;
    }

    public final boolean isPhone() {

        return mDeviceForm == DeviceForm.Phone;
    }

    public final boolean isTablet() {

        return mDeviceForm == DeviceForm.Tablet;
    }

    public void addItems(List<T> items) {

        // Shows the loader again and hides the footer before the data changes; each call notifies
        // its own row.
        setLoaderVisible(true);
        setFooterVisible(false);

        if(mItems == null) {

            // A new list is made only on the first add or after clearItems, and that is the only
            // point where the header placeholder is inserted.
            mItems = new ArrayList<>();

            if (hasHeader()) {

                mItems.add(null);
            }
        }

        if(items != null) {

            int oldCount = getItemCount();
            mItems.addAll(items);

            // New rows are reported starting at the old total row count, as many as the rows added.
            notifyItemRangeInserted(oldCount, getItemCount() - oldCount);
        } else {

            // A null batch adds nothing but still rebinds every row.
            notifyDataSetChanged();
        }
    }

  public final void mergeItems(List<T> newItems) {

    // The default behavior will be to add the items if we don't have any
    if(mItems == null) {

      // With no list yet, adding does the whole job, header placeholder included; once a list
      // exists, a null newItems would make the HashSet copy below throw NullPointerException.
      addItems(newItems);

      return;
    }

    // Build a new list combining the new items with the current ones
    Set<T> newSet               = new HashSet<>(newItems);
    // The set copies drop duplicates, so the merged order follows HashSet iteration rather than
    // the order of either list, apart from the placeholder put back at index 0.
    Set<T> localSet             = new HashSet<>(mItems);
    // The header placeholder is kept out of the set copy and put back at index 0.
    boolean hasPlaceholder      = localSet.remove(null);
    newSet.remove(null);
    // The union walks newSet first and then the local items missing from it; immutableCopy fixes
    // that order before the list is built.
    ImmutableSet<T> mergedSet   = Sets.union(newSet, localSet).immutableCopy();
    List<T> mergedList          = new ArrayList<>(mergedSet.asList());
    if(hasPlaceholder) {
      mergedList.add(0, null);
    }

    // Calculate the difference between the two lists for notifying the adapter
    DiffUtil.Callback diffCallback = new ItemDiffCallback(mItems, mergedList);
    // The diff must be computed before mItems is cleared, because the callback was given this same
    // mItems list; clearing first would compare against an empty list.
    DiffUtil.DiffResult result     = DiffUtil.calculateDiff(diffCallback);

    // Replace the old list with the new list
    mItems.clear();
    // Changed in place, so the list returned by getItems stays the same object.
    mItems.addAll(mergedList);

    // Notify the Adapter with the changes calculated above
    result.dispatchUpdatesTo(this);
  }

  public final void removeItems(List<?> itemsToRemove) {

    // Does nothing when there is no list or nothing to remove; a null itemsToRemove throws at
    // size().
    if(mItems != null && itemsToRemove.size() > 0) {

      // Build a new list without the items being removed
      Set<T> localSet            = new HashSet<>(mItems);
      // The header placeholder is kept out of the set copy and put back at index 0.
      boolean hasPlaceholder     = localSet.remove(null);
      Set<?> removingSet         = new HashSet<>(itemsToRemove);
      // Keeps the local items that equal none of the items to remove; matching goes by equals and
      // hashCode, so the wildcard list may hold other types.
      ImmutableSet<T> finalSet   = Sets.difference(localSet, removingSet).immutableCopy();
      List<T> finalList          = new ArrayList<>(finalSet.asList());
      if(hasPlaceholder) {
        finalList.add(0, null);
      }

      // Calculate the difference between the two lists for notifying the adapter
      DiffUtil.Callback diffCallback = new ItemDiffCallback(mItems, finalList);
      DiffUtil.DiffResult result     = DiffUtil.calculateDiff(diffCallback);

      // Replace the old list with the new list
      mItems.clear();
      mItems.addAll(finalList);

      // Notify the Adapter with the changes calculated above
      result.dispatchUpdatesTo(this);
    }
  }

  public void clearItems() {

        // The loader and footer flags are reset first, while the old data still counts toward
        // their row positions.
        setLoaderVisible(true);
        setFooterVisible(false);

        // Setting null rather than clearing makes the next addItems build a fresh list and insert
        // the header placeholder again.
        mItems = null;

        notifyDataSetChanged();
    }

    public final void notifyVisibleItemsChanged(RecyclerView recyclerView) {

        if(!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {

            return;
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

        // Rebinds only the rows on screen: a first position of 3 and a last of 8 give a range of 6
        // rows. Layout managers other than LinearLayoutManager and its subclasses were skipped
        // above.
        notifyItemRangeChanged(firstVisibleItemPosition, lastVisibleItemPosition - firstVisibleItemPosition + 1);
    }

    public class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View itemView) {

            super(itemView);
        }

        public void updateLayout() {

            if(itemView != null) {

                // -1 is MATCH_PARENT; a hidden footer shrinks to zero size but stays in the row
                // count.
                itemView.setLayoutParams(new RecyclerView.LayoutParams(isFooterVisible() ? -1 : 0, isFooterVisible() ? -1 : 0));
            }
        }
    }

    /**
     * Only marks the loader row so that onBindViewHolder can recognise it.
     */
    protected final class LoaderHolder extends RecyclerView.ViewHolder {

        public LoaderHolder(View itemView) {

            super(itemView);
        }
    }

    /**
     * Marks the header row for the sizing in onBindViewHolder, as long as createHeaderViewHolder
     * returns this type.
     */
    public final class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {

            super(itemView);
        }
    }
}
