package com.veltavo.discoverygo.models.api.interfaces;

import com.veltavo.discoverygo.models.api.Network;
import com.veltavo.discoverygo.models.api.enums.RelEnum;
import com.veltavo.models.interfaces.api.IContent;

import java.util.List;

/**
 * An item the app shows: a show, video, live stream, genre, curated list or manual.
 */
public interface IContentModel extends IContent {
    String getLinksHref(RelEnum rel);

    String getSelfHref();

    String getImageHref(RelEnum rel, int width);

    Network getPrimaryNetwork();

    List<Network> getContentNetworks();

    boolean isPlayable();
}
