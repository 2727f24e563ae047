package com.lorlator.appl.course;

import com.lorlator.appl.allocation.Module;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

/**
 * The course item of a learner's transcript entry of a course session, found by the tree's item
 * query: the entry under the given transcript key, locked when its key is among the locked ones.
 */
class CourseItemLookup implements RowMapper<Course> {

	protected final CourseItemTree tree;
	protected final Set<String> lockedItems;
	protected final String loggingKey;
	protected final Module itemKind;
	protected final String courseCode;
	protected final String sectionCode;

	CourseItemLookup(final CourseItemTree tree, final Set<String> lockedItems, final String loggingKey, final Module itemKind,
			final String courseCode, final String sectionCode) {
		this.tree = tree;
		this.lockedItems = lockedItems;
		this.loggingKey = loggingKey;
		this.itemKind = itemKind;
		this.courseCode = courseCode;
		this.sectionCode = sectionCode;
	}

	@Override
	public Course mapRow(final ResultSet rs) throws SQLException {
		// No column of the row is read: every row gives an item under the logging key.
		return newItem(loggingKey);
	}

	/**
	 * The key becomes code, owner key and linked key at once; final, so subclasses use it as it
	 * is.
	 */
	protected final Course newItem(final String key) {
		final Course item = new Course();
		item.setCode(key);
		item.ownerKey = key;
		item.setCourseCode(courseCode);
		item.setSection(sectionCode);
		item.setKind(itemKind);
		item.setLinkedKey(key);
		// A null set of locked items leaves every item unlocked.
		item.setLocked(lockedItems != null && lockedItems.contains(key));
		return item;
	}
}
