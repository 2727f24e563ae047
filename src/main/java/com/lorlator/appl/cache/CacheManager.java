package com.lorlator.appl.cache;

import com.lorlator.core.ContextManager;

/**
 * The caches of the application: the learning modules and the subjects, one of each for all
 * requests.
 */
public class CacheManager {

	private static volatile CacheManager instance;

	private final EnrollmentCache enrollmentCache = new EnrollmentCache();
	private final SubjectCache subjectCache;

	private CacheManager(ContextManager context) {
		this.subjectCache = new SubjectCache(context.getConnectionProvider());
	}

	/** The caches of the application, made on first use with the given context. */
	public static CacheManager getInstance(ContextManager context) {
		if (instance == null) {
			synchronized (CacheManager.class) {
				if (instance == null) {
					instance = new CacheManager(context);
				}
			}
		}
		return instance;
	}

	public EnrollmentCache getEnrollmentCache() {
		return enrollmentCache;
	}

	public SubjectCache getSubjectCache() {
		return subjectCache;
	}
}
