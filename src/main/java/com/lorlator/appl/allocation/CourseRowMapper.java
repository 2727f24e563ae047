package com.lorlator.appl.allocation;

import com.lorlator.db.RowMapper;
import com.lorlator.util.Pair;
import com.lorlator.util.Range;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a row of the schedule assignments (the columns of {@link AssignmentLoader#COLUMNS}, by name)
 * to a {@link Course}.
 */
class CourseRowMapper implements RowMapper<Course> {

	@Override
	public Course mapRow(final ResultSet rs) throws SQLException {
		final Course course = new Course();
		course.setId(rs.getString("assignment_id"));
		// The session id of the row becomes the course key.
		course.setKey(rs.getString("session_id"));
		course.setGroupKey(rs.getString("group_key"));
		course.setCatalogKey(rs.getString("catalog_key"));
		course.setCode(rs.getString("code"));
		course.setTitle(rs.getString("title"));
		course.setFacilityId(rs.getString("facility_id"));
		course.setFacilityCode(rs.getString("facility_code"));
		course.setFacilityTitle(rs.getString("facility_title"));
		course.setSourceType(rs.getString("source_type"));
		course.setStartDate(rs.getTimestamp("start_date"));
		course.setEndDate(rs.getTimestamp("end_date"));
		// Either bound of the optional time may be null where the row has no value.
		course.setOptionalTime(new Range<>(rs.getTimestamp("optional_start"), rs.getTimestamp("optional_end")));
		course.setCreatedAt(rs.getTimestamp("created_at"));
		course.setUpdatedAt(rs.getTimestamp("updated_at"));
		return course;
	}

	/**
	 * The labels of a course by language, from (language, label) pairs; a later pair for the same
	 * language wins.
	 */
	static Map toLabelMap(final List labels) {
		// The list is raw, so every element must be a Pair or the cast throws ClassCastException.
		// An empty list gives an empty map.
		final Map<Object, Object> map = new HashMap<>();
		for (final Object label : labels) {
			final Pair<?, ?> pair = (Pair<?, ?>) label;
			map.put(pair.first, pair.second);
		}
		return map;
	}
}
