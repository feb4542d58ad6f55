package com.veltavo.models.api;

/**
 * A curated list of content (type "curatedlist").
 */
public class CuratedList extends Content
{
}
