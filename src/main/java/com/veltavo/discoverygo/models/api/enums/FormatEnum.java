/*
 * Gson maps the wire strings "markup" and "url" to these constants through SerializedName.
 */
package com.veltavo.discoverygo.models.api.enums;

import com.google.gson.annotations.SerializedName;

public enum FormatEnum {
    @SerializedName("markup")
    MARKUP,
    @SerializedName("url")
    URL
}
