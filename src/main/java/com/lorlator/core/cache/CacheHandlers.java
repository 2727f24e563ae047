package com.lorlator.core.cache;

import java.util.Map;

/**
 * The caches of the application by the type of record each holds, as the caches registered
 * themselves.
 */
public final class CacheHandlers {

	private final Map<Class<?>, ?> caches;

	public CacheHandlers(Map<Class<?>, ?> caches) {
		this.caches = caches;
	}

	/** The cache registered for records of the type, or null when none is. */
	@SuppressWarnings("unchecked")
	public <C> C find(Class<?> type) {
		// The cast is unchecked: naming the wrong cache type fails with a ClassCastException only
		// where the caller uses the result.
		return (C) caches.get(type);
	}
}
