package com.veltavo.discoverygo.models.api;

/**
 * An entry of a Moreepisodes list; its item is set by the parser from the entry's type.
 */
public class MoreepisodesItem extends CollectionItem {
}
