/*
 * Maps the event kinds start and seek from those strings exactly and case-sensitively, and returns
 * NULL for anything else, null included.
 */
package com.veltavo.models.enums;

public enum UplynkEventType {

    START ("start"),
    SEEK ("seek"),
    NULL("null");

    private String mValue;
    public final String getValue() {return this.mValue;}


    UplynkEventType(String value) {this.mValue = value;}

    public static UplynkEventType fromValue(String value) {

        for (UplynkEventType item : UplynkEventType.values()) {
            if (item.getValue().equals(value)) {
                return item;
            }
        }

        return NULL;
    }
}
