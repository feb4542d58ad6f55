package com.veltavo.discoverygo.models.api.enums;

/**
 * Types of a network's alternate colours.
 */
public enum ColorEnum {
    COLOR_3("color3");

    private final String value;

    ColorEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
