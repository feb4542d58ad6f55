/*
 * Turns one page of recent items into a PagedResponse for the content loader's async worker. The
 * first array element is parsed as the collection, and the next page's URL comes from its embedded
 * pagination, or is null when there is none. Any failure, including an empty array or a parse
 * error, is stored as the worker's exception, and the latch is counted down either way.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.models.api.EditorialCollection;
import com.veltavo.discoverygo.models.api.parsers.EditorialCollectionParser;

import org.json.JSONArray;

// Success listener for a page of recent items: the collection is the first element of the array, and
// its embedded pagination gives the next page.
final class RecentCollectionResponseListener implements Response.Listener<JSONArray> {
    final RecentCollectionTask task;

    RecentCollectionResponseListener(RecentCollectionTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(JSONArray response) {
        try {
            if (response == null || response.length() == 0) throw new Exception("EditorialCollection response is null or empty");
            EditorialCollection collection = EditorialCollectionParser.parseCollection(response.getJSONObject(0), EditorialCollection.class);
            task.contentLoader.mAsyncWorker.setData(new PagedResponse<EditorialCollection>(collection,
                    collection.getEmbedPagination() != null ? collection.getEmbedPagination().getNext() : null));
        } catch (Exception e) {
            task.contentLoader.mAsyncWorker.setException(e);
        }
        task.contentLoader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
