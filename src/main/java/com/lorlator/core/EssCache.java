package com.lorlator.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The users' self-service state kept between requests (the attempt a user has running), by user id.
 */
public class EssCache {

	public static final EssCache SHARED = new EssCache();

	private final Map<String, String> activeAttempts = new ConcurrentHashMap<>();

	/** Drops what is kept of the user, so that it is read afresh. */
	public void clear(final String userId) {
		// A null id throws, as the map holds no null keys; an unknown id does nothing.
		activeAttempts.remove(userId);
	}
}
