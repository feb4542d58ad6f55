/*
 * Builds intents for other apps: a view intent for a URL, and a plain-text share chooser.
 */
package com.veltavo.discoverygo.controls.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents that leave the app: open a link, share a video.
 */
public final class ManualIntentFactory {

    public static Intent getUrlIntent(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static Intent createUrlIntent(String url) {
        // Gives the same intent as getUrlIntent.
        return getUrlIntent(url);
    }

    public static Intent createShareIntent(Context context, String showName, String episodeTitle, String socialUrl) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, showName);
        // The title and URL are joined by one space; a null part appears as the text null.
        shareIntent.putExtra(Intent.EXTRA_TEXT, episodeTitle + " " + socialUrl);
        // The chooser asks the user each time and is titled with the show name.
        return Intent.createChooser(shareIntent, showName);
    }
}
