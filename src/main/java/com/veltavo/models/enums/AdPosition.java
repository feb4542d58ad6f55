/*
 * Maps the ad positions preroll, midroll and postroll from their lowercase strings; lookup is
 * exact and case-sensitive, and falls back to NULL for unknown or null input.
 */
package com.veltavo.models.enums;

public enum AdPosition {
    PREROLL("preroll"),
    MIDROLL("midroll"),
    POSTROLL("postroll"),
    NULL("null");

    private final String _value;
    public final String getValue() { return _value; }

    AdPosition(String value) {
        _value = value;
    }

    public static AdPosition fromValue(String value) {
        for (AdPosition type : AdPosition.values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }

        return NULL;
    }
}
