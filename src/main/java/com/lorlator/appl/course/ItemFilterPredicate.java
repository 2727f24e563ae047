package com.lorlator.appl.course;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.lorlator.appl.transcript.Transcript;

import java.util.Set;

/**
 * Keeps the entries of a course tree that are enabled (or, when disabled ones are included, linked
 * or selected) and whose transcript entry lies in one of the given scopes.
 */
class ItemFilterPredicate implements Predicate<ItemWrapper> {

	private final CourseItemTree tree;
	private final boolean includeAll;
	private final ImmutableMap<String, Transcript> tempMap;
	private final Set<ItemScope> scopes;

	ItemFilterPredicate(final CourseItemTree tree, final boolean includeAll, final ImmutableMap<String, Transcript> tempMap,
			final Set<ItemScope> scopes) {
		this.tree = tree;
		this.includeAll = includeAll;
		this.tempMap = tempMap;
		this.scopes = scopes;
	}

	@Override
	public boolean apply(final ItemWrapper entry) {
		// A disabled entry is kept only if isEnabledFor admits it under includeAll; every kept
		// entry must still be available in one of the scopes.
		return (entry.isEnabled() || CourseItemTree.isEnabledFor(tree, entry, includeAll))
				&& CourseItemTree.isAvailable(tree, entry, tempMap, scopes);
	}
}
