package com.veltavo.discoverygo.listeners;

/**
 * Callbacks between the roadblock (promo) screens and their hosts.
 */
public interface RoadBlockActivityListener {

    /**
     * Home screen side: the roadblock banner was tapped.
     */
    interface HomeActivityListener {
        void onRoadblockAction();
    }

    /**
     * Roadblock web page side: a go://videos/&lt;id&gt; link asks for the player.
     */
    interface LaunchVideoActivityListener {
        void launchVideo(String videoId);
    }

    /**
     * Roadblock splash side: its Explore and Ignore buttons.
     */
    interface SignInListener {
        void onExploreClicked();

        void onIgnoreClicked();
    }
}
