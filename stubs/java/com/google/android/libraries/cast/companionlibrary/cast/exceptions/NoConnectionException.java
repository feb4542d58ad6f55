// Stand-in for the Cast Companion Library's NoConnectionException (never published to a registry): a checked
// exception the app catches.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
    public NoConnectionException() {
        super("not connected to a cast device");
    }
}
