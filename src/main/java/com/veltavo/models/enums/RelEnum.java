/*
 * Maps snake_case relation strings to constants covering collections, featured pages, events,
 * messages, settings, markers, watch later, favorites, and video or show lookups.
 */
package com.veltavo.models.enums;

public enum RelEnum {
    COLLECTION_WITH_SLUG("collection_with_slug"),
    FEATURED_PAGE("featured_page"),
    FEATURED("featured"),
    POPULAR("popular"),
    RECENT("recent"),
    EVENTS("events"),
    MESSAGES("messages"),
    DEVICE_TOKEN("device_token"),
    SETTINGS("settings"),
    GET_MARKER("get_marker"),
    GET_MARKERS("get_markers"),
    ADD_MARKERS("add_markers"),
    LOCAL_WATCHLIST("local_watchlist"),
    GET_WATCHLATER("get_watchlater"),
    REMOVE_WATCHLATER("remove_watchlater"),
    UPDATE_WATCHLATER("update_watchlater"),
    ADD_WATCHLATER("add_watchlater"),
    GET_FAVORITES("get_favorites"),
    REMOVE_FAVORITES("remove_favorites"),
    UPDATE_FAVORITES("update_favorites"),
    ADD_FAVORITES("add_favorites"),
    GET_CONTINUEWATCHING("get_continuewatching"),
    VIDEOS_WITH_IDS("videos_with_ids"),
    SHOWS_BY_ID("shows_by_id"),
    NULL("null");



    private String mValue;
    public final String getValue() {return this.mValue;}

    RelEnum(String value) {
        this.mValue = value;
    }

    /**
     * Looks up by exact, case-sensitive value in declaration order. Each value here is distinct,
     * so at most one constant matches. Anything unmatched, null included, returns NULL, and the
     * string null itself also maps to NULL.
     */
    public static RelEnum fromValue(String value) {

        for (RelEnum item : RelEnum.values()) {
            if (item.getValue().equals(value)) {
                return item;
            }
        }
        return NULL;
    }

}
