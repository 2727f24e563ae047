package com.lorlator.appl.course;

import com.lorlator.appl.allocation.Module;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

/**
 * The course entry of a learner's transcript record of a container course, found by the cache's
 * container query: the entry under the key of the row found (its first column), else the given key.
 */
class ContainerEntryMapper extends SessionEntryMapper {

	ContainerEntryMapper(final CourseTranscriptCache cache, final Set<String> accessibleKeys, final String recordKey, final Module module,
			final String courseId, final String sessionId) {
		super(cache, accessibleKeys, recordKey, module, courseId, sessionId);
	}

	@Override
	public Course2 mapRow(final ResultSet rs) throws SQLException {
		final String key = rs.getString(1);
		// A null first column falls back to the record key the mapper was built with, so every row
		// yields an entry.
		return newEntry(key == null ? recordKey : key);
	}
}
