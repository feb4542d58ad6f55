/*
 * Tells DiffUtil how two item lists differ by judging items only through equals, so an item counts
 * as the same item, and as unchanged content, exactly when it equals its counterpart; two nulls
 * also match. The lists are held as given, not copied.
 */
package com.veltavo.discoverygo.adapters.base;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Compares LoadMoreAdapter's old and new item lists by equals.
 */
public final class ItemDiffCallback<T> extends DiffUtil.Callback {
    private final List<T> mOldItems;
    private final List<T> mNewItems;

    public ItemDiffCallback(List<T> oldItems, List<T> newItems) {
        mOldItems = oldItems;
        mNewItems = newItems;
    }

    @Override
    public int getOldListSize() {
        return mOldItems.size();
    }

    @Override
    public int getNewListSize() {
        return mNewItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        T oldItem = mOldItems.get(oldItemPosition);
        return oldItem == null ? mNewItems.get(newItemPosition) == null : oldItem.equals(mNewItems.get(newItemPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        // Uses the same test as identity, so an equal item is never reported as changed.
        return areItemsTheSame(oldItemPosition, newItemPosition);
    }
}
