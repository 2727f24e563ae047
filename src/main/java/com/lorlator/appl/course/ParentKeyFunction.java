package com.lorlator.appl.course;

import com.google.common.base.Function;
import com.google.common.base.Optional;

/** The key of the entry a course tree's entry is nested under, if any. */
class ParentKeyFunction implements Function<ItemWrapper, Optional<String>> {

	ParentKeyFunction(final CourseItemTree tree) {
	}

	@Override
	public Optional<String> apply(final ItemWrapper entry) {
		// The item's group id is the parent's key; absent for a top-level entry.
		return ItemWrapper.getItem(entry).getGroupId();
	}
}
