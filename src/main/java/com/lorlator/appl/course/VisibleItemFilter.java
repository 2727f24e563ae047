package com.lorlator.appl.course;

import com.google.common.base.Predicate;

/** Keeps the entries of a course tree the learner sees: enabled ones that are not hidden. */
class VisibleItemFilter implements Predicate<ItemWrapper> {

	VisibleItemFilter(final CourseItemTree tree) {
	}

	@Override
	public boolean apply(final ItemWrapper entry) {
		// Enabled is read from the entry and hidden from its item; both must hold for it to be
		// kept.
		return entry.isEnabled() && !ItemWrapper.getItem(entry).isHidden();
	}
}
