package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.controls.network.PagedResponse;
import com.veltavo.discoverygo.models.api.Curatedlist;
import com.veltavo.discoverygo.models.api.parsers.EditorialCollectionParser;

import org.json.JSONArray;

// Success listener for a page of a curated list: the collection is the first element of the array, and
// its embedded pagination gives the next page.
final class CuratedlistResponseListener implements Response.Listener<JSONArray> {
    final CuratedlistTask task;

    CuratedlistResponseListener(CuratedlistTask task) {
        this.task = task;
    }

    @Override
    public final void onResponse(JSONArray response) {
        try {
            if (response == null || response.length() == 0) throw new Exception("Curatedlist response is null or empty");
            Curatedlist collection = EditorialCollectionParser.parseCollection(response.getJSONObject(0), Curatedlist.class);
            task.contentLoader.mAsyncWorker.setData(new PagedResponse<Curatedlist>(collection,
                    collection.getEmbedPagination() != null ? collection.getEmbedPagination().getNext() : null));
        } catch (Exception e) {
            task.contentLoader.mAsyncWorker.setException(e);
        }
        task.contentLoader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
