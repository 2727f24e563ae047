package com.lorlator.appl.allocation;

import com.google.common.base.Function;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.lorlator.tree.ItemGroup;

/*
 * Turn ItemGroup of EnrollmentHolders into ItemGroup of InstructorInfos.
 *
 */
final class HolderToInfoWrapper implements Function<ItemGroup<EnrollmentHolder>, ItemGroup<InstructorInfo>> {

	/**
	 * A null children list stays null rather than becoming empty, which keeps leaf groups
	 * distinguishable from groups with no children.
	 */
	@Override
	public ItemGroup<InstructorInfo> apply(ItemGroup<EnrollmentHolder> holderGroup) {
		// Original group's item.
		EnrollmentHolder holder = holderGroup.item;

		// Convert to InstructorInfo.
		InstructorInfo info = (InstructorInfo) InstructorInfo.getHolderToInfo().apply(holder);

		// List of children in transformed ItemGroup.
		ImmutableList<ItemGroup<InstructorInfo>> children = null;

		// If original children exist then transform them.
		if (holderGroup.children != null) {
			// Recurses through INFO_WRAPPER, so the whole subtree is converted depth first and
			// each level becomes an immutable list.
			children = FluentIterable.from(holderGroup.children).transform(InstructorInfo.INFO_WRAPPER).toList();
		}

		// Return new ItemGroup<InstructorInfo> with parent info and possible List<ItemGroup<InstructorInfo>>.
		return new ItemGroup<InstructorInfo>(info, children);
	}

}
