package com.lorlator.view.catalogviewer;

import com.google.common.base.Function;
import com.lorlator.appl.allocation.InstructorInfo;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.enrollment.CourseItem;
import com.lorlator.appl.manager.TransitiveDependencyIndex;
import com.lorlator.tree.ItemGroup;
import com.lorlator.tx.instructor.EnrollmentKey;

import java.util.Collections;
import java.util.List;

/**
 * Builds the seat group of one dependency entry: its key and learning type and, for an entry
 * that refers to another session (Module.NESTED), the groups of the entries of its target, as
 * the dependency index follows them.
 */
class InstructorGroupFunction implements Function<CourseItem, ItemGroup<InstructorInfo>> {

	private final TransitiveDependencyIndex index;

	InstructorGroupFunction(final TransitiveDependencyIndex index) {
		this.index = index;
	}

	@Override
	public ItemGroup<InstructorInfo> apply(final CourseItem entry) {
		final EnrollmentKey key = new EnrollmentKey(entry.getCourseKey(), entry.getSectionKey());
		// Only NESTED entries are followed into their target. Other entries, and a target the
		// index returns null for, get no children.
		final List<CourseItem> nested = entry.getType() == Module.NESTED ? index.getEntries(entry.getTargetKey(), entry.getTargetSubKey()) : null;
		// The recursion goes through each nested target by way of the index and ends where no
		// entry is NESTED.
		final List<ItemGroup<InstructorInfo>> children = nested != null
				? AbstractCatalogRenderer.loadInstructorGroups(nested, index)
				: Collections.<ItemGroup<InstructorInfo>>emptyList();
		return new ItemGroup<InstructorInfo>(new InstructorInfo(key, entry.getModule()), children);
	}
}
