/*
 * Keeps recent search queries in the platform's recent-suggestions store and wipes them. The
 * constructor and clearSearchHistory each build the same authority string and mode, so both must
 * stay in step or clearing would act on a different store.
 */
package com.veltavo.discoverygo.providers.search;

import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

public class DiscoveryRecentSearchProvider extends SearchRecentSuggestionsProvider {

    public static final String AUTHORITY = ".SearchRecentSuggestionsProvider";
    /**
     * DATABASE_MODE_QUERIES records the query text only, with no second display line.
     */
    public static final int MODE = DATABASE_MODE_QUERIES;

    public DiscoveryRecentSearchProvider() {
        super();
        setupSuggestions("com.veltavo.desgo" + AUTHORITY, MODE);
    }

    public static void clearSearchHistory(Context pContext) {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(pContext, "com.veltavo.desgo" + AUTHORITY, MODE);
        suggestions.clearHistory();
    }
}
