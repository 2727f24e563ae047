/*
 * Decides which of the sorted course items getCourseItems keeps.
 */
package com.lorlator.appl.course;

import com.google.common.base.Predicate;
import com.lorlator.appl.manager.approval.AccessFilter;
import com.lorlator.appl.transcript.TranscriptLoader;
import com.lorlator.core.ContextManager;

class CourseListItemFilter implements Predicate<CourseListItem> {
	final ContextManager context;
	final AccessFilter accessFilter;
	final CourseListBuilder owner;

	CourseListItemFilter(CourseListBuilder owner, ContextManager context, AccessFilter accessFilter) {
		this.owner = owner;
		this.context = context;
		this.accessFilter = accessFilter;
	}

	/**
	 * Rejects an item whose course matches the configured excluded types, and that filter is
	 * rebuilt from config on each call. Every other item is kept only if the access filter allows
	 * its course.
	 */
	public final boolean apply(CourseListItem item) {
		if (TranscriptLoader.filterFor(context.getConfig().getCourseConfig().getExcludedTypes()).apply(item.getCourse()))
			return false;
		return accessFilter.allows(item.getCourse());
	}
}
