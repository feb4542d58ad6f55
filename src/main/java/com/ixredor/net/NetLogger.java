package com.ixredor.net;

/**
 * Logging used by RequestDispatcher and TaskScheduler. The level is one character ('D', 'I', 'E'
 * ...), the code a numeric error code, and the message a String.format pattern for the arguments.
 */
interface NetLogger {
	void log(char level, String format, Object... args);

	void logWithCode(int code, char level, String format, Object... args);

	void logException(Exception ex, char level, String format, Object... args);

	void logExceptionWithCode(Exception ex, int code, String format, Object... args);
}
