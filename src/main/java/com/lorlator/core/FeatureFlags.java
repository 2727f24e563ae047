package com.lorlator.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The values a user's session keeps worked out (menus, visible organizations); a reset entry is
 * worked out again on its next use.
 */
public class FeatureFlags {

	private final Map<String, Object> values = new ConcurrentHashMap<>();

	/** Drops the kept value of the given key. */
	public void reset(String key) {
		// A null key throws, as the map holds no null keys; an absent key does nothing.
		values.remove(key);
	}
}
