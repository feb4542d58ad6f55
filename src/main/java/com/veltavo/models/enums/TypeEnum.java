/*
 * Maps content, page, image and platform type strings to constants, with an exact, case-sensitive
 * lookup that returns NULL for unmatched or null input. Also exposes a fixed subset as a cached
 * immutable set of VOD types.
 */
package com.veltavo.models.enums;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.EnumSet;

public enum TypeEnum {
    SHOW ("show"),
    VIDEO ("video"),
    STUNT ("stunt"),
    EPISODE ("episode"),
    EXTRA ("extra"),
    CLIP ("clip"),
    MANUAL ("manual"),
    CURATED_LIST ("curatedlist"),
    GENRE ("genre"),
    CURATED_LIST_WITH_ITEMS("curatedlistwithitems"),
    ABOUT ("about"),
    CONTACT ("contact"),
    FAQ ("faq"),
    PRIVACY ("privacy"),
    TERMS ("terms"),
    SERIES("series"),
    SPECIAL("special"),
    LIMITED("limited"),
    EVENT("event"),
    PREVIEW("preview"),
    MYVIDEOS_VIDEO ("myvideos_video"),
    MYVIDEOS_SHOW ("myvideos_show"),
    GO_LOGO_IMAGE ("gologo"),
    PLATFORMS_ANDROID ("android"),
    SHOWLOGO_IMAGE ("showlogo"),
    KEYART_LOGO ("keyart_withlogo"),
    /**
     * LINK is the only value with an uppercase letter, and since lookup is case-sensitive, only
     * Link matches it, not link.
     */
    LINK("Link"),
    NULL("null");

    private String mValue;

    public final String getValue() {return this.mValue;}

    TypeEnum(String value) {
        this.mValue = value;
    }

    public static TypeEnum fromValue(String value) {
        for (TypeEnum item : TypeEnum.values()) {
            if (item.getValue().equals(value)) {
                return item;
            }
        }
        return NULL;
    }

    private static ImmutableSet<TypeEnum> mVodTypes = null;

    /**
     * Built on the first call and stored in mVodTypes, so later calls return the same instance.
     * The set holds CLIP, EPISODE, EVENT, EXTRA, LIMITED and PREVIEW, so SHOW and VIDEO are not
     * members.
     */
    public static final ImmutableSet<TypeEnum> getVodTypes() {
        if (mVodTypes == null) {
            mVodTypes = Sets.immutableEnumSet(
                    EnumSet.of(
                            CLIP,
                            EPISODE,
                            EVENT,
                            EXTRA,
                            LIMITED,
                            PREVIEW
                    )

            );
        }
        return mVodTypes;
    }

}
