package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.models.api.Moreshows;
import com.veltavo.discoverygo.models.api.parsers.EditorialCollectionParser;

import org.json.JSONArray;

// Success listener for a page of more shows: the collection is the first element of the array, and
// its embedded pagination gives the next page.
final class MoreShowsResponseListener implements Response.Listener<JSONArray> {
    final MoreShowsTask task;

    MoreShowsResponseListener(MoreShowsTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(JSONArray response) {
        try {
            if (response == null || response.length() == 0) throw new Exception("Moreshows response is null or empty");
            Moreshows collection = EditorialCollectionParser.parseCollection(response.getJSONObject(0), Moreshows.class);
            task.contentLoader.mAsyncWorker.setData(new PagedResponse<Moreshows>(collection,
                    collection.getEmbedPagination() != null ? collection.getEmbedPagination().getNext() : null));
        } catch (Exception e) {
            task.contentLoader.mAsyncWorker.setException(e);
        }
        task.contentLoader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
