/*
 * Lists the link relations, and each constant carries the lowercase string the API puts in a
 * link's rel. Callers pass a constant, as IContentModel.getLinksHref and getImageHref take one,
 * and the wire string comes from getValue. A new relation needs a constant whose string matches
 * the API exactly.
 */
package com.veltavo.discoverygo.models.api.enums;

/**
 * Link relations of the app's API (front door, content objects and images). The wire value is what
 * a link's "rel" carries; the stand-in API server (stubs/server) uses this same enum.
 */
public enum RelEnum {
    ABOUT("about"),
    AFFILIATES("affiliates"),
    AFFILIATES_BY_NAME("affiliates_by_name"),
    AFFILIATE_ERRORS("affiliate_errors"),
    AUTHORIZATION("authorization"),
    AUTHORIZE("authorize"),
    AUTHORIZE_MOBILE("authorize_mobile"),
    CCPA_PRIVACY("ccpa_privacy"),
    CCPA_PRIVACY_NOTICE("ccpa_privacy_notice"),
    CLIPS("clips"),
    CLIPS_BY_CATEGORY("clips_by_category"),
    CLIPS_CATEGORIES("clips_categories"),
    COLLECTION_WITH_SLUG("collection_with_slug"),
    CONTACT("contact"),
    CURATEDLIST_WITH_ID("curatedlist_with_id"),
    EPISODES("episodes"),
    EXPANDED_CURATED_LIST("expanded_curated_list"),
    FAQ("faq"),
    FEATURED_PAGE("featured_page"),
    GENRES("genres"),
    GENRE_WITH_ID("genre_with_id"),
    /**
     * The image constants keep a lowercase x in their names, yet the rule still holds that the
     * value is the name in lower case, e.g. IMAGE_16x9 is "image_16x9".
     */
    IMAGE_16x9("image_16x9"),
    IMAGE_1x1("image_1x1"),
    IMAGE_3x2("image_3x2"),
    IMAGE_4x3("image_4x3"),
    IMAGE_ORIGINAL("image_original"),
    LEGAL("legal"),
    LIVESTREAMS("livestreams"),
    LIVESTREAM_WITH_ID("livestream_with_id"),
    LOGOUT("logout"),
    MESSAGES("messages"),
    MORE_EPISODES("more_episodes"),
    MORE_SHOWS("more_shows"),
    NETWORKS("networks"),
    PRIVACY("privacy"),
    SEARCH("search"),
    SELF("self"),
    SETTINGS("settings"),
    SHOWS("shows"),
    SHOWS_BY_AIRDATE("shows_by_airdate"),
    SHOWS_BY_NAME("shows_by_name"),
    SHOW_PAGE("show_page"),
    SHOW_WITH_ID("show_with_id"),
    TERMS("terms"),
    VIDEO_WITH_ID("video_with_id"),
    WELCOME("welcome");

    private final String mValue;

    RelEnum(String value) {
        this.mValue = value;
    }

    /**
     * Use this rather than name() or toString(), which give the uppercase constant name ("ABOUT",
     * not "about").
     */
    public final String getValue() {
        return this.mValue;
    }
}
