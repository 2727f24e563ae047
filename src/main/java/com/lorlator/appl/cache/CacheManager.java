package com.lorlator.appl.cache;

import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.core.ContextManager;
import com.lorlator.dao.appl.dynamicattributes.AttributeDao;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The caches of the application: the learning modules and the subjects, one of each for all
 * requests.
 */
public class CacheManager {

	/**
	 * The field is volatile so that the double-checked creation in getInstance hands out a fully
	 * built instance.
	 */
	private static volatile CacheManager instance;

	private final EnrollmentCache enrollmentCache = new EnrollmentCache();
	private final SubjectCache subjectCache;

	private CacheManager(ContextManager context) {
		this.subjectCache = new SubjectCache(context.getConnectionProvider());
	}

	/** The caches of the application, made on first use with the given context. */
	public static CacheManager getInstance(ContextManager context) {
		// The context is used only by the call that creates the instance; later calls ignore it.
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

	private final Map<AttributeScope, AttributeSet> attributeSets = new ConcurrentHashMap<>();

	/** The dynamic attributes of the scope, kept once read; without fromCache they are read again. */
	public AttributeSet getAttributes(AttributeScope scope, Connection connection, boolean fromCache) {
		// A read with fromCache false replaces the kept set, so later cached reads get the fresh
		// one.
		AttributeSet attributes = fromCache ? attributeSets.get(scope) : null;
		if (attributes == null) {
			attributes = new AttributeSet(new AttributeDao(connection).findByScope(scope));
			attributeSets.put(scope, attributes);
		}
		return attributes;
	}

	/** Drops the kept attribute sets of the named scopes; of all scopes where none is named. */
	public void clear(String[] scopes) {
		// An empty array clears every scope. The loop then has nothing to remove.
		if (scopes.length == 0) {
			attributeSets.clear();
		}
		for (String scope : scopes) {
			// A name that is not an AttributeScope constant makes valueOf throw
			// IllegalArgumentException.
			attributeSets.remove(AttributeScope.valueOf(scope));
		}
	}

	/** Has the kept values read again on their next use. */
	public void reload() {
		attributeSets.clear();
	}

	/** Drops what the caches keep for the user; none of them keeps values by user, so there is nothing to drop. */
	public void removeUser(Connection connection, String userId) {
	}
}
