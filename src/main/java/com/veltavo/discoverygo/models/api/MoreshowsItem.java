package com.veltavo.discoverygo.models.api;

/**
 * An entry of a Moreshows list; its item is set by the parser from the entry's type.
 */
public class MoreshowsItem extends CollectionItem {
}
