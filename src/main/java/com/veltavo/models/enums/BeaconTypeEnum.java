/*
 * Maps beacon kinds from their event strings; Beacon switches on these constants to choose a send
 * time.
 */
package com.veltavo.models.enums;

public enum BeaconTypeEnum{
    AD_BREAK_IMPRESSION("slotImpression"),
    AD_IMPRESSION("impression"),
    AD_FIRST_QUARTILE("firstquartile"),
    AD_MIDPOINT("midpoint"),
    AD_THIRD_QUARTILE("thirdquartile"),
    AD_COMPLETE("complete"),
    AD_CLICK_THROUGH("click"),
    AD_CLICK_TRACKING("click"),
    VIDEO_VIEW("videoView"),
    NULL("null");

    private final String _value;
    public final String getValue() { return _value; }

    BeaconTypeEnum(String value) {
        _value = value;
    }

    /**
     * AD_CLICK_THROUGH and AD_CLICK_TRACKING share the value click, so lookup of click returns
     * AD_CLICK_THROUGH, the first in declaration order; unmatched input gives NULL.
     */
    public static BeaconTypeEnum fromValue(String value) {
        for (BeaconTypeEnum type : BeaconTypeEnum.values()) {
            if (type.getValue().equals(value)) {
                return type;
            }
        }

        return NULL;
    }

}
