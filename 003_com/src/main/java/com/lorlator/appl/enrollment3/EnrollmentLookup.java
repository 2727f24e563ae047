/*
 * Answers per-course reminder queries for CourseItems by looking up a (course code, course id)
 * pair in the maps held by an EnrollmentLoader. Missing entries become empty lists, and a missing
 * completion flag counts as eligible.
 */
package com.lorlator.appl.enrollment3;

import com.google.common.collect.Lists;
import com.lorlator.appl.filter.CourseEntry;
import com.lorlator.appl.filter.ItemKey;
import com.lorlator.appl.filter.ReminderSource;
import com.lorlator.appl.filter.UserEntry;
import com.lorlator.dao.lookup.Ref;
import com.lorlator.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

class EnrollmentLookup implements ReminderSource<Ref> {
	final EnrollmentLoader owner;

	EnrollmentLookup(EnrollmentLoader source) {
		this.owner = source;
	}

	private <T> List<T> toList(final Collection<T> col) {
		// Lists.newArrayList copies the collection, so callers get their own list; null gives an
		// immutable empty list.
		return col == null ? Collections.emptyList() : Lists.newArrayList(col);
	}

	@Override
	public List<UserEntry> findUsers(Ref key) {
		return toList((Collection<UserEntry>) EnrollmentLoader.getCompetencyLinks(owner)
				.get(Pair.of(key.getCourseCode(), key.getCourseId())));
	}

	@Override
	public boolean isEligible(Ref key) {
		final Boolean eligible = (Boolean) EnrollmentLoader.getCompletionFlags(owner)
				.get(Pair.of(key.getCourseCode(), key.getCourseId()));
		// No flag for the pair means eligible, so courses that were never flagged default to TRUE.
		return eligible == null ? Boolean.TRUE : eligible;
	}

	@Override
	public List<CourseEntry> findCourses(Ref key) {
		return toList((Collection<CourseEntry>) EnrollmentLoader.getUserAttributeLinks(owner)
				.get(Pair.of(key.getCourseCode(), key.getCourseId())));
	}

	@Override
	public List<ItemKey> findGroups(Ref key) {
		return toList((Collection<ItemKey>) EnrollmentLoader.getOrganizationAttributeLinks(owner)
				.get(Pair.of(key.getCourseCode(), key.getCourseId())));
	}

}
