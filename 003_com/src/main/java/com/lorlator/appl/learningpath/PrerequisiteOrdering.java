/*
 * Orders sequenceable items so that an item sorts before any item that depends on it, either
 * directly or through a chain of single prerequisites, and otherwise by each item's order value.
 */
package com.lorlator.appl.learningpath;

import com.google.common.collect.Ordering;
import com.lorlator.appl.course.Prerequisite;

import java.util.List;
import java.util.Map;

final class PrerequisiteOrdering<T extends Sequenceable> extends Ordering<T> {

	final Map prerequisitesById;

	PrerequisiteOrdering(Map prerequisitesById) {
		this.prerequisitesById= prerequisitesById;
	}

	private final boolean dependsOn(final String item, final String dependent) {
		final List<Prerequisite> candidates= (List<Prerequisite>) prerequisitesById.get(dependent);
		if (candidates==null || candidates.size()!=1) return false; // Only a single prerequisite forms a chain
		final String prq= (candidates.get(0)).getLearningId();
		// Example: if C's sole prerequisite is B and B's is A, dependsOn(A, C) finds B, recurses
		// with B, finds A and returns true.
		return prq.equals(item) || dependsOn(item, prq); // A dependency may be indirect
	}

	@Override
	public final int compare(T first, T second) {
		if (dependsOn(first.getLearningId(), second.getLearningId())) return -1;
		if (dependsOn(second.getLearningId(), first.getLearningId())) return 1;
		return (first.getOrder()).compareTo(second.getOrder());
	}

}
