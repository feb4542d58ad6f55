package com.veltavo.models.api;

/**
 * A featured collection item. FeaturedItemDeserializer parses its content "item" as the class the
 * sibling "type" names.
 */
public class FeaturedItem extends CollectionItem
{
    private Content item;

    public void setItem(Content item)
    {
        this.item = item;
    }
}
