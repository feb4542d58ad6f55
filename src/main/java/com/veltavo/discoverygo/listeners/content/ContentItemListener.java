/*
 * Callbacks for actions on content items: an error code from a selection, taps, long presses and
 * option requests on videos, and picks of curated items.
 */
package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.device.ErrorCode;
import com.veltavo.discoverygo.models.api.CuratedlistItem;
import com.veltavo.discoverygo.models.api.Video;

public interface ContentItemListener {

    void onContentItemSelected(ErrorCode error);

    void onVideoLongPressed(Video video);

    void onVideoTapped(Video video);

    void onVideoOptions(Video video);

    void onCuratedItem(CuratedlistItem item);

}
