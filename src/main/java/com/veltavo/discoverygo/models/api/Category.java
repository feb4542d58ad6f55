package com.veltavo.discoverygo.models.api;

import com.veltavo.discoverygo.models.api.base.ContentModel;

/**
 * A category of a show's clips.
 */
public class Category extends ContentModel {
}
