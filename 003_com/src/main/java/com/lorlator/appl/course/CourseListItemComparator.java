/*
 * Orders course items ascending by the sort key each item builds from the shared context, which
 * gives getCourseItems its order before filtering.
 */
package com.lorlator.appl.course;

import com.lorlator.core.ContextManager;

import java.util.Comparator;

class CourseListItemComparator implements Comparator<CourseListItem> {
	final ContextManager context;
	final CourseListBuilder owner;
	
	CourseListItemComparator(CourseListBuilder owner, ContextManager context) {
		this.owner = owner;
		this.context = context;
	}
	
	public int compare(CourseListItem first, CourseListItem second) {
		return first.getSortKey(context).compareTo(second.getSortKey(context));
	}
}
