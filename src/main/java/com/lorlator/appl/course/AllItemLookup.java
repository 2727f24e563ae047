package com.lorlator.appl.course;

import com.lorlator.appl.allocation.Module;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

/**
 * The course item of a learner's transcript entry of a container course, found by the tree's
 * shared query: the entry under the key of the row found (its first column), else the given key.
 */
class AllItemLookup extends CourseItemLookup {

	AllItemLookup(final CourseItemTree tree, final Set<String> lockedItems, final String loggingKey, final Module itemKind,
			final String courseCode, final String sectionCode) {
		super(tree, lockedItems, loggingKey, itemKind, courseCode, sectionCode);
	}

	@Override
	public Course mapRow(final ResultSet rs) throws SQLException {
		// A null first column falls back to loggingKey, so a row always yields an item. Each
		// non-null key gets its own entry.
		final String key = rs.getString(1);
		return newItem(key == null ? loggingKey : key);
	}
}
