package com.lorlator.util.cache;

import com.lorlator.util.Pair;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Values that describe the work the current thread does (which run of tasks, for example), for the
 * log lines written meanwhile. Set before the work starts and cleared when it ends.
 */
public final class LogContext {

	/**
	 * Each thread has its own map, and an EnumMap because the keys are enum constants.
	 */
	private static final ThreadLocal<Map<LogContextKey, String>> VALUES = ThreadLocal
			.withInitial(() -> new EnumMap<LogContextKey, String>(LogContextKey.class));

	private LogContext() {
	}

	/** Sets a value for the current thread. */
	public static void put(final Pair<LogContextKey, String> entry) {
		VALUES.get().put(entry.first, entry.second);
	}

	/** The values set for the current thread. */
	public static Map<LogContextKey, String> get() {
		// A read-only view, not a copy: later puts on this thread show through it.
		return Collections.unmodifiableMap(VALUES.get());
	}

	/** Drops the values of the current thread. */
	public static void clear() {
		// remove() drops the map itself, so a pooled thread starts its next work with a fresh
		// empty map instead of stale values.
		VALUES.remove();
	}
}
