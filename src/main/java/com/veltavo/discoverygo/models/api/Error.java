package com.veltavo.discoverygo.models.api;

/**
 * An API error body.
 */
public class Error {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    /**
     * The message, as the user may see it.
     */
    @Override
    public String toString() {
        return message;
    }
}
