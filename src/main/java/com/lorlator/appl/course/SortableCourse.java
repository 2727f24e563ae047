package com.lorlator.appl.course;

/**
 * A course, or an item of one, that lists are sorted by a key of.
 */
public interface SortableCourse {

	/** The key the item is sorted by. */
	String getSortKey();
}
