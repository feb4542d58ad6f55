package com.veltavo.discoverygo.listeners.content;

/**
 * Listener of ShowInfoLozengesView (favorite, info, share and preview lozenges).
 */
public interface ShowInfoButtonsClickListener {
    void onFavoriteClick(boolean isFavorite);

    void onInfoClick();

    void onShareClick();

    void onPreviewClick();
}
