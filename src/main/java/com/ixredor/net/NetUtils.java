package com.ixredor.net;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Clock and id source for RequestDispatcher.
 */
final class NetUtils {
	private static final AtomicLong lastId = new AtomicLong();

	private NetUtils() {
	}

	/** Current time in milliseconds since the epoch. */
	static long now() {
		return System.currentTimeMillis();
	}

	/** Next id of this process, starting at 1. */
	static long nextId() {
		return lastId.incrementAndGet();
	}
}
