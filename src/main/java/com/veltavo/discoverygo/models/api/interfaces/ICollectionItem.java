package com.veltavo.discoverygo.models.api.interfaces;

/**
 * An entry of a collection, holding one content item.
 */
public interface ICollectionItem {
    IContentModel getItem();

    void setItem(IContentModel item);
}
