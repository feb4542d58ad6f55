/*
 * Callbacks for a my-videos list: loading more, refresh, a video action and an item pick.
 */
package com.veltavo.discoverygo.listeners.content;

import com.veltavo.discoverygo.models.api.Video;
import com.veltavo.discoverygo.models.myvideos.MyVideosItem;

public interface MyVideosListener {

    void onLoadMore();

    void onRefresh();

    void onVideoAction(Video video);

    void onMyVideosItem(MyVideosItem myVideosItem);

}
