package com.veltavo.discoverygo.models.api;

import com.veltavo.discoverygo.models.api.base.ContentModel;

/**
 * The API's entry document: a link for each relation the app uses.
 */
public class FrontDoor extends ContentModel {
}
