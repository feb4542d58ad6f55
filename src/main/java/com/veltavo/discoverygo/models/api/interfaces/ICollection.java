package com.veltavo.discoverygo.models.api.interfaces;

import com.veltavo.discoverygo.models.api.EmbedPagination;

import java.util.List;

/**
 * A page of items with the pagination of the embedded list.
 */
public interface ICollection {
    List<?> getItems();

    void setItems(List items);

    EmbedPagination getEmbedPagination();

    void setEmbedPagination(EmbedPagination embedPagination);
}
