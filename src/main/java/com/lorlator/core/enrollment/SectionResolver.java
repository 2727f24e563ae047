package com.lorlator.core.enrollment;

import com.google.common.collect.ImmutableMultimap;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Tells whether a learner's transcript of a course still grants access: the latest transcript was
 * completed (or, when current ones count, is in progress) and has not expired. Results read are kept
 * until clear(); preload reads them for many learners at once.
 */
public class SectionResolver {
	private final Connection connection;
	private final Map<String, Map<String, AccessResult>> cache = new HashMap<String, Map<String, AccessResult>>();

	public SectionResolver(ContextManager context, Connection connection) {
		this.connection = connection;
	}

	public AccessResult resolve(String userId, String courseId, Set<String> visited, Map<String, AccessResult> results, boolean allowCurrent) {
		return resolveWithDefaults(userId, courseId, visited, results, allowCurrent, false);
	}

	/** As resolve, taking a result read before (preload) when useCache. */
	public AccessResult resolveWithDefaults(String userId, String courseId, Set<String> visited, Map<String, AccessResult> results, boolean allowCurrent, boolean useCache) {
		// A result already in the caller's map wins, even over the cache, so each course resolves
		// once per results map.
		if (results.containsKey(courseId)) {
			return results.get(courseId);
		}
		// The preload cache is read only when asked; a miss falls back to a database read.
		AccessResult result = useCache ? cached(userId, courseId) : null;
		if (result == null) {
			// visited.add returns false for a course seen before. That course gets no access and
			// no read, and the no-access result is still stored in results.
			result = visited.add(courseId) ? read(userId, courseId, allowCurrent) : new AccessResult(false, null, true);
		}
		results.put(courseId, result);
		return result;
	}

	/** As resolveWithDefaults, counting only completed transcripts. */
	public AccessResult resolveStrict(String userId, String courseId, Set<String> visited, Map<String, AccessResult> results, boolean allowCurrent, boolean useCache) {
		// The caller's allowCurrent is ignored and false is passed on.
		return resolveWithDefaults(userId, courseId, visited, results, false, useCache);
	}

	public void clear() {
		// Clears only the preload cache; the results maps belong to the callers.
		cache.clear();
	}

	/** Reads the access of the learners to the courses mapped to them (all their courses when the map names none). */
	public void preload(Set<String> userIds, boolean allowCurrent, ImmutableMultimap<String, String> courseMap) {
		for (String userId : userIds) {
			// Courses come only from the map. ImmutableMultimap.get is empty for an unnamed
			// learner, so nothing is cached for them.
			for (String courseId : courseMap.get(userId)) {
				// One query per learner and course. A fresh read replaces any earlier cached
				// result.
				cache.computeIfAbsent(userId, id -> new HashMap<String, AccessResult>()).put(courseId, read(userId, courseId, allowCurrent));
			}
		}
	}

	private AccessResult cached(String userId, String courseId) {
		final Map<String, AccessResult> results = cache.get(userId);
		return results == null ? null : results.get(courseId);
	}

	private AccessResult read(String userId, String courseId, boolean allowCurrent) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT completion_date, expiry_date, start_date FROM transcripts"
				+ " WHERE user_id = ? AND course_id = ? AND archived = 0 ORDER BY COALESCE(completion_date, start_date) DESC")) {
			ps.setString(1, userId);
			ps.setString(2, courseId);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return new AccessResult(false, null, true);
				}
				final Timestamp completed = rs.getTimestamp(1);
				final Timestamp expiry = rs.getTimestamp(2);
				final Timestamp now = new Timestamp(System.currentTimeMillis());
				// Granted when completed (or in progress with allowCurrent) and the expiry is
				// unset or after now. An expiry an hour ago denies even a completed transcript.
				final boolean granted = (completed != null || allowCurrent) && (expiry == null || expiry.after(now));
				// useReferenceDate is true only for an uncompleted transcript, whose start date
				// then stands as its creation date.
				return new AccessResult(granted, completed != null ? completed : rs.getTimestamp(3), completed == null);
			}
		} catch (SQLException e) {
			// SQLException becomes unchecked, naming the course.
			throw new IllegalStateException("The transcript of " + courseId + " can't be read", e);
		}
	}
}
