/*
 * Keeps a list of watched video items keyed by id, and addItem adds an id only when it is not
 * already in the list. The list is created on first access, so every method works on a non-null
 * list.
 */
package com.veltavo.discoverygo.models.watchedvideos;

import com.veltavo.discoverygo.util.CrashlyticsLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WatchedVideos {

    /**
     * Transient so that serializers such as Gson skip the tag.
     */
    private transient String TAG = CrashlyticsLogger.getTag(getClass());

    private List<WatchedVideosItem> items;

    public List<WatchedVideosItem> getItems() {
        if (items == null) {
            items = new ArrayList<WatchedVideosItem>();
        }
        return items;
    }

    public boolean containsItem(final String id) {
        for (WatchedVideosItem watchedVideosItem : getItems()) {
            // A null id never matches, so addItem(null) adds a new item each time it is called.
            if (id != null && id.equals(watchedVideosItem.getId())) {
                return true;
            }
        }
        return false;
    }

    public boolean addItem(final String id) {
        if (!containsItem(id)) {
            getItems().add(new WatchedVideosItem(id));
            return true;
        }
        else {
            return false;
        }
    }

    public boolean removeItem(final String id) {
        // A null or empty id removes nothing; otherwise only the first item with that id is
        // removed.
        if (id != null && !id.isEmpty()) {
            for (Iterator<WatchedVideosItem> iterator = getItems().iterator(); iterator.hasNext(); ) {
                final WatchedVideosItem item = iterator.next();
                if (id.equals(item.getId())) {
                    CrashlyticsLogger.logError(String.format("removeItem( %s - %s ) >>>>>", item.getId(), item.getId()));
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }
}
