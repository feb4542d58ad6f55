/*
 * Maps each user video list to the lowercase string used for it, and fromValue goes back from that
 * string to the constant.
 */
package com.veltavo.discoverygo.models.myvideos.enums;

/**
 * The user's video lists.
 */
public enum MyVideosTypeEnum {
    CONTINUE_WATCHING("continue_watching"),
    FAVORITES("favorites"),
    WATCHLIST("watchlist");

    private final String value;

    MyVideosTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null when no list has this value.
     */
    public static MyVideosTypeEnum fromValue(String value) {
        for (MyVideosTypeEnum type : values()) {
            // Matching is exact and case-sensitive: "watchlist" gives WATCHLIST and "Watchlist"
            // gives null. A null argument also gives null, since equals(null) is false.
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
