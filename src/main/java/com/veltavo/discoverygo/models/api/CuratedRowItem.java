package com.veltavo.discoverygo.models.api;

import java.util.HashMap;

/**
 * The raw "item" object of a collection entry as the API sends it, kept whole so that it can be
 * serialized again and read as the content (or collection) it is.
 */
public class CuratedRowItem extends HashMap<String, Object> {
}
