/*
 * Declares logging at six levels; errors take a throwable, the others a plain message.
 */
package com.veltavo.api.service;

public interface Logger {
    void logError(Throwable t);

    void logDebug(String msg);

    void logInfo(String msg);

    void logWarn(String msg);

    void logVerbose(String msg);

    void logTrace(String msg);
}
