package com.veltavo.models.api;

/**
 * An item of a content collection. GsonUtility parses it with FeaturedItemDeserializer, which
 * returns a FeaturedItem.
 */
public class CollectionItem
{
}
