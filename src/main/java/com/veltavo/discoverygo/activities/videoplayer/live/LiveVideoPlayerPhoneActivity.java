package com.veltavo.discoverygo.activities.videoplayer.live;

/**
 * The live player on phones: the player alone, without the tablet's live-streams strip.
 */
public class LiveVideoPlayerPhoneActivity extends LiveVideoPlayerBaseActivity {
}
