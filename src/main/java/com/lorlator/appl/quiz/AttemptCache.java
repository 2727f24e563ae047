package com.lorlator.appl.quiz;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The test attempts running, by attempt key, as the delivery keeps them until their result is shown.
 */
public class AttemptCache {

	/**
	 * A single shared map, so attempts put here are visible to every caller of SHARED.
	 */
	public static final AttemptCache SHARED = new AttemptCache();

	private final Map<String, AssessmentAttempt> attempts = new ConcurrentHashMap<>();

	/** The attempt kept under the key, or null. */
	public AssessmentAttempt getAttempt(final String key) {
		// ConcurrentHashMap rejects a null key on get, so the guard returns null instead.
		// putAttempt has no such guard and throws on a null key or attempt.
		return key == null ? null : attempts.get(key);
	}

	public void putAttempt(final String key, final AssessmentAttempt attempt) {
		attempts.put(key, attempt);
	}
}
