/*
 * Holds learning path entries sorted so that an entry comes after any entry it depends on through
 * a chain of single prerequisites, with ties broken by each entry's order value. The sorted list
 * and the prerequisite lists keyed by learning id support two things: iteration in batches through
 * PrerequisiteBatchIterator, and traversal by a visitor. The package-level static accessors let
 * the iterator read both fields directly.
 */
package com.lorlator.appl.learningpath;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableIterator;
import com.lorlator.appl.course.Prerequisite;

import java.util.List;
import java.util.Map;

public final class LearningPath<T extends LearningPathEntry> implements
		Iterable<ImmutableList<T>> {

	private final ImmutableList<T> items;
    private final Map<String, List<Prerequisite>> prerequisites;

    public LearningPath(List<T> entries, Map<String, List<Prerequisite>> prerequisites) {
    	this.prerequisites= prerequisites;
    	// Sorting happens once here into an immutable copy, so later changes to the entries list
    	// do not affect items; the prerequisites map, however, is kept by reference.
    	items= LearningPathEntry.orderByPrerequisites(prerequisites).immutableSortedCopy(entries);
    }

    public final ImmutableList<T> getItems() {
    	return items;
    }
    
    public final List<Prerequisite> getPrerequisites(final String key) {
    	// Returns null when the key has no prerequisites recorded.
    	return prerequisites.get(key);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final UnmodifiableIterator<ImmutableList<T>> iterator() {
    	return new PrerequisiteBatchIterator(this);
    }

    /**
     * Visits each item in prerequisite order, followed by its prerequisites
     */
	public void accept(LearningPathVisitor visitor) {
		final String[] sentinel= LearningPathEntry.getSentinel();
		for (final T item: items) {
			item.accept(visitor);
			final List<Prerequisite> itemPrerequisites= prerequisites.get(item.getLearningId());
			if (itemPrerequisites!=null) {
				for (final Prerequisite prerequisite: itemPrerequisites) {
					prerequisite.accept(visitor);
					if (sentinel==null) break;
				}
			}
			if (sentinel==null) break;
		}
	}

	@SuppressWarnings("rawtypes")
	static ImmutableList itemsOf(LearningPath path) {
		return path.items;
	}

	@SuppressWarnings("rawtypes")
	static Map prerequisitesOf(LearningPath path) {
		return path.prerequisites;
	}
	
}
