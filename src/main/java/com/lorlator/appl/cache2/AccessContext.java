package com.lorlator.appl.cache2;

import com.lorlator.appl.localization.LanguageCache;
import com.lorlator.appl.user.User;
import com.lorlator.appl.user.UserProfile;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The application's access to its cached records: users are read through it, and a user whose
 * record changed is refreshed in it.
 */
public interface AccessContext {

	/** Whether records are kept in the cache, rather than read from the database each time. */
	boolean isCachingEnabled();

	/** The users of the given ids, by id; ids without a user are left out. */
	Map<String, User> loadUsers(Connection connection, Collection<String> userIds);

	/** Drops the cached record of the user, so that the next read loads it afresh. */
	void refreshUser(Connection connection, String userId);

	/** The cached languages of the system. */
	LanguageCache getLanguageCache();

	/** The access profiles of the given users kept in the cache, by user name; the cache keeps none unless an implementation does. */
	default Map<String, UserProfile> findCachedUsers(Connection connection, List<String> userNames) {
		// The result is an empty map rather than null; it is immutable, so callers cannot add to
		// it.
		return Collections.emptyMap();
	}

	/** Drops the cached records of the given region, so that the next reads load them afresh. */
	void refresh(com.lorlator.appl.cache.CacheConfig region);

	/** Drops the cached record of the given key; the cache keeps none unless an implementation does. */
	default void remove(String key) {
	}

	/** Finds courses by id; the cache keeps none unless an implementation does, so each is read from the database. */
	default CourseLookup getCourseLookup() {
		// Each findCourse call becomes a call of CachedObject.load with the same connection and
		// id.
		return com.lorlator.appl.CachedObject::load;
	}

	/** Whether the course of the id is kept in the cache; the cache keeps none unless an implementation does. */
	default boolean contains(String courseId) {
		return false;
	}

	/** The course of the id, from the cache where it is kept, else read from the database. */
	default com.lorlator.appl.CachedObject get(Connection connection, String courseId) {
		// This goes through getCourseLookup, so overriding that also changes what get returns.
		return getCourseLookup().findCourse(connection, courseId);
	}

	/** The course of the id where the cache keeps it, without reading it; null otherwise. */
	default com.lorlator.appl.CachedObject peek(String courseId) {
		// peek never reads; with this default it is always null, even for a course that get would
		// find.
		return null;
	}

	/** The courses of the ids the cache keeps, by id. */
	default Map<String, com.lorlator.appl.CachedObject> getAll(Collection<String> courseIds) {
		// Ids the cache does not keep are left out; with this default the map is always empty and
		// immutable.
		return Collections.emptyMap();
	}

	/** Keeps the course in the cache; the cache keeps none unless an implementation does. */
	default void put(com.lorlator.appl.CachedObject course) {
	}
}
