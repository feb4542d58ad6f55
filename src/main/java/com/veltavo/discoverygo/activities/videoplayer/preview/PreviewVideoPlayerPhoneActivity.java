package com.veltavo.discoverygo.activities.videoplayer.preview;

/**
 * The show-preview player on phones: the player alone, without the tablet's show details.
 */
public class PreviewVideoPlayerPhoneActivity extends PreviewVideoPlayerBaseActivity {
}
