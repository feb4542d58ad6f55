/*
 * Hands the categories answer to the show loader's async worker as a list, while a null or empty
 * array is stored as an exception instead.
 */
package com.veltavo.discoverygo.api;

import com.android.volley.Response;
import com.veltavo.discoverygo.models.api.Category;

import java.util.Arrays;

// Success listener for the clip categories request.
final class CategorySuccessListener implements Response.Listener<Category[]> {
    final CategoryTask categoryTask;

    CategorySuccessListener(CategoryTask categoryTask) {
        this.categoryTask = categoryTask;
    }

    @Override
    public final void onResponse(Category[] categories) {
        try {
            if (categories == null || categories.length == 0) throw new Exception("Categories response is null or empty");
            categoryTask.showLoader.mAsyncWorker.setData(Arrays.asList(categories));
        } catch (Exception e) {
            categoryTask.showLoader.mAsyncWorker.setException(e);
        }
        // Runs after either outcome, so a failed or empty answer still releases the latch.
        categoryTask.showLoader.mAsyncWorker.mCountDownLatch.countDown();
    }
}
