/*
 * Downloads one image on a background thread and shows it in the given ImageView on the main
 * thread, using AsyncTask's split between doInBackground and onPostExecute.
 */
package com.veltavo.discoverygo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.URL;

public final class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

    /**
     * For Logger
     */
    private final String TAG = CrashlyticsLogger.getTag(this.getClass());

    ImageView imageView;

    public ImageDownloadTask(ImageView imageView) {

        this.imageView = imageView;

    }

    protected Bitmap doInBackground(String... urls) {

        return downloadBitmap(urls);

    }

    protected void onPostExecute(Bitmap result) {

        // A failed download passes null here, which clears the view's image.
        imageView.setImageBitmap(result); // Set bitmap on ImageView

    }

    private static Bitmap downloadBitmap(String... urls) {

        Bitmap bitmap = null;

        // Only the first URL is read. The connection goes through Firebase Performance so the
        // request is measured, and try-with-resources closes the stream.
        try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(urls[0]))) {

            bitmap = BitmapFactory.decodeStream(in);

        } catch (Exception e) {
            CrashlyticsLogger.logWarning("Could not download image for " + urls[0] + ": " + e.toString());
        }

        return bitmap;

    }

}
