/*
 * Holds learning path items, sorted by a prerequisite-aware ordering, together with the
 * prerequisite map keyed by learning id. Iteration yields batches of successive items from
 * PathBatchIterator, which reads the sorted list and the map through the package-level itemsOf and
 * prerequisitesOf accessors.
 */
package com.lorlator.appl.learningpath;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableIterator;
import com.lorlator.appl.course.Prerequisite;

import java.util.List;
import java.util.Map;

public final class LearningPath<T extends LearningPathItem> implements Iterable<ImmutableList<T>> {

	private final ImmutableList<T> items;
	private final Map<String, List<Prerequisite>> prerequisites;

	public LearningPath(List<T> items, Map<String, List<Prerequisite>> prerequisites) {
		this.prerequisites = prerequisites;
		// Sorting happens once, here, so getItems, visit and iteration all see the same order,
		// while the map is stored as given.
		this.items = LearningPathItem.orderingFor(prerequisites).immutableSortedCopy(items);
	}

	public final ImmutableList<T> getItems() {
		return items;
	}

	public final List<Prerequisite> getPrerequisites(String learningId) {
		// Returns null for an id with no entry, and LearningItemBuilder replaces that null with an
		// empty list.
		return prerequisites.get(learningId);
	}

	@Override
	public final UnmodifiableIterator<ImmutableList<T>> iterator() {
		return new PathBatchIterator<T>(this);
	}

	public void visit(ModuleVisitor visitor) {
		for (LearningPathItem item: items) {
			item.accept(visitor);
			// Each item's prerequisites are visited right after the item itself, and an item
			// without an entry is visited alone.
			List<Prerequisite> list = prerequisites.get(item.getLearningId());
			if (list != null) {
				for (Prerequisite prerequisite: list) {
					prerequisite.accept(visitor);
				}
			}
		}
	}

	static <T extends LearningPathItem> ImmutableList<T> itemsOf(LearningPath<T> path) {
		return path.items;
	}

	static Map<String, List<Prerequisite>> prerequisitesOf(LearningPath<?> path) {
		return path.prerequisites;
	}

}
