package com.veltavo.discoverygo.models.api;

/**
 * An entry of a Curatedlist list; its item is set by the parser from the entry's type.
 */
public class CuratedlistItem extends CollectionItem {
}
