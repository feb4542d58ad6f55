/*
 * A content model whose only extra state is the image list that Gson reads.
 */
package com.veltavo.discoverygo.models.api;

import com.veltavo.discoverygo.models.api.base.ContentModel;

import java.util.List;

/**
 * The images of the welcome slideshow.
 */
public class WelcomePages extends ContentModel {
    private List<ContentModel> images;

    /**
     * Returns the list Gson built, or null when the document has no images field.
     */
    public List<ContentModel> getImages() {
        return images;
    }
}
