// Stand-in for the Cast Companion Library's TransientNetworkDisconnectionException (never published to a registry): a checked
// exception the app catches.
package com.google.android.libraries.cast.companionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
    public TransientNetworkDisconnectionException() {
        super("the connection to the cast device was lost");
    }
}
