package com.lorlator.appl.course;

import com.lorlator.appl.allocation.Module;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

/**
 * The course entry of a learner's transcript record of a course session, found by the cache's
 * session query: the entry under the given record key, enabled when its key is among the
 * accessible ones.
 */
class SessionEntryMapper implements RowMapper<Course2> {

	protected final CourseTranscriptCache cache;
	protected final Set<String> accessibleKeys;
	protected final String recordKey;
	protected final Module module;
	protected final String courseId;
	protected final String sessionId;

	SessionEntryMapper(final CourseTranscriptCache cache, final Set<String> accessibleKeys, final String recordKey, final Module module,
			final String courseId, final String sessionId) {
		this.cache = cache;
		this.accessibleKeys = accessibleKeys;
		this.recordKey = recordKey;
		this.module = module;
		this.courseId = courseId;
		this.sessionId = sessionId;
	}

	@Override
	public Course2 mapRow(final ResultSet rs) throws SQLException {
		// The row itself is not read; every row maps to an entry under the same record key.
		return newEntry(recordKey);
	}

	protected final Course2 newEntry(final String key) {
		final Course2 entry = new Course2();
		entry.setKey(key);
		// The entry's key and record key are always the same value.
		entry.recordKey = key;
		entry.setCourseId(courseId);
		entry.sessionId = sessionId;
		entry.setModule(module);
		// A null accessible set leaves every entry disabled.
		entry.setBusinessKey(accessibleKeys != null && accessibleKeys.contains(key));
		return entry;
	}
}
