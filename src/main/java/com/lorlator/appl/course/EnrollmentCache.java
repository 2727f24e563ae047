package com.lorlator.appl.course;

import com.lorlator.core.ContextManager;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The catalog enrollments being registered, by the id of the learner registering: a registration page
 * registers the enrollment it shows and the next step looks it up.
 */
public class EnrollmentCache {

	/**
	 * Keyed weakly by the context, so a site's cache can be dropped once its context is no longer
	 * referenced. WeakHashMap is not thread-safe, hence the synchronized of().
	 */
	private static final Map<ContextManager, EnrollmentCache> CACHES = new WeakHashMap<>();

	private final Map<String, Enrollment> enrollments = new ConcurrentHashMap<>();

	/** The cache of the site. */
	public static synchronized EnrollmentCache of(ContextManager context) {
		return CACHES.computeIfAbsent(context, c -> new EnrollmentCache());
	}

	public void register(String userId, Enrollment enrollment) {
		if (userId != null && enrollment != null) {
			// One enrollment per user: registering again replaces the earlier one. A null user or
			// enrollment is ignored, since ConcurrentHashMap rejects null keys and values.
			enrollments.put(userId, enrollment);
		}
	}

	/** The enrollment registered for the user, or null. */
	public Enrollment lookup(String userId) {
		return userId == null ? null : enrollments.get(userId);
	}

	public void evict(String userId) {
		if (userId != null) {
			enrollments.remove(userId);
		}
	}
}
