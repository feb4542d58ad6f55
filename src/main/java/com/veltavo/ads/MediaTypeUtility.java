package com.veltavo.ads;

/**
 * Media type for a file extension, ended with the parameter separator so a parameter such as
 * " charset=utf-8" can follow it.
 */
public final class MediaTypeUtility {

    private MediaTypeUtility() {
    }

    public static String mediaType(String extension) {
        switch (extension) {
            case ".json":
                return "application/json;";
            default:
                return "application/octet-stream;";
        }
    }
}
