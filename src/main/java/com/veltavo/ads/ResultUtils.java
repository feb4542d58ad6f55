package com.veltavo.ads;

/**
 * Turns the HTTP status code a relation call answers into the Boolean the list and marker APIs
 * return: any 2xx code is success.
 */
public final class ResultUtils {

    private ResultUtils() {
    }

    public static boolean toBoolean(int code) {
        return code >= 200 && code < 300;
    }
}
