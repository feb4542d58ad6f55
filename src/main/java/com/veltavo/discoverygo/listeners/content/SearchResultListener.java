/*
 * Tells the listener which search result was chosen and when the result list has changed.
 */
package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.api.SearchResult;

/**
 * Listener of SearchResultsAdapter.
 */
public interface SearchResultListener {
    void onSearchResultClicked(SearchResult searchResult);

    void onSearchResultsUpdated();
}
