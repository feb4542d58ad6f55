package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.myvideos.enums.MyVideosTypeEnum;

/**
 * Host of the home navigation (drawer on phones, side pane on tablets).
 */
public interface HomeNavigationListener {
    void onHomeRequested();

    void onNetworkAlreadySelected();

    void showGenresPage();

    void showShowsPage();

    void openSettings();

    void openLiveStreams();

    void openMyVideosSection(MyVideosTypeEnum type);
}
