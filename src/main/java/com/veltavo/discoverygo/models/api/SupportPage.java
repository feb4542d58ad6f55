package com.veltavo.discoverygo.models.api;

import com.veltavo.discoverygo.models.api.base.ContentModel;
import com.veltavo.discoverygo.models.api.enums.FormatEnum;

/**
 * A support page (about, FAQ, terms ...): markup to show, or a URL to load.
 */
public class SupportPage extends ContentModel {
    private String content;
    private FormatEnum format;

    public String getContent() {
        return content;
    }

    public FormatEnum getFormat() {
        return format;
    }
}
