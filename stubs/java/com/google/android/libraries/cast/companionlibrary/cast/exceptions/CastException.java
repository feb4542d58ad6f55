// Stand-in for the Cast Companion Library's CastException (never published to a registry): a checked
// exception the app catches.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class CastException extends Exception {
    public CastException() {
        super("a cast operation failed");
    }
}
