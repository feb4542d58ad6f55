/*
 * Maps the beacon delivery states sent and acknowledged from their strings; fromValue does an
 * exact, case-sensitive match and falls back to NULL for any unmatched or null value.
 */
package com.veltavo.models.enums;

public enum BeaconActionEnum {
    SENT("sent"),
    ACKNOWLEDGED("acknowledged"),
    NULL("null");

    private final String _value;
    public final String getValue() { return _value; }

    BeaconActionEnum(String value) {
        _value = value;
    }

    public static BeaconActionEnum fromValue(String value) {
        for (BeaconActionEnum action : BeaconActionEnum.values()) {
            if (action.getValue().equals(value)) {
                return action;
            }
        }

        return NULL;
    }
}
