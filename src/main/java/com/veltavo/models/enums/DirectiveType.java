/*
 * Maps playback and search directive names, written as PascalCase strings, to constants.
 */
package com.veltavo.models.enums;

public enum DirectiveType {

    ADJUST_SEEK_POSITION ("AdjustSeekPosition"),
    FASTFORWARD ("FastForward"),
    NEXT ("Next"),
    PAUSE ("Pause"),
    PREVIOUS ("Previous"),
    PLAY ("Play"),
    REWIND ("Rewind"),
    SEARCH_AND_DISPLAY_RESULTS ("SearchAndDisplayResults"),
    SEARCH_AND_PLAY ("SearchAndPlay"),
    STARTOVER ("StartOver"),
    NULL("null");

    private String mValue;
    public final String getValue() {return this.mValue;}

    DirectiveType(String value){ this.mValue = value;}

    /**
     * Matching is exact and case-sensitive, so play or PLAY both give NULL; a null argument also
     * gives NULL because equals on null is false.
     */
    public static DirectiveType fromValue(String value) {

        for (DirectiveType item : DirectiveType.values()) {
            if (item.getValue().equals(value)) {
                return item;
            }
        }

        return NULL;
    }
}
