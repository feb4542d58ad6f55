/*
 * Maps the stream kinds vod and live from those lowercase strings exactly, and returns NULL for
 * anything else, including a null argument.
 */
package com.veltavo.models.enums;

public enum StreamTypeEnum {

    VOD("vod"),
    LIVE("live"),
    NULL("null");

    private final String _value;
    public final String getValue() { return _value; }

    StreamTypeEnum(String value) {
        _value = value;
    }

    public static StreamTypeEnum fromValue(String value) {
        for (StreamTypeEnum type : StreamTypeEnum.values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }

        return NULL;
    }

}
