package com.lorlator.appl.learningpath;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.UnmodifiableIterator;
import com.lorlator.appl.course.Prerequisite;

import java.util.List;
import java.util.Map;

/**
 * Returns so-called "items to start" to the caller. The list consists of one or
 * several successive learning path items. Basically, we observe the list of
 * prerequisites, and as long as there is one prerequisite for the next item
 * that has the previous item as an alternative, we add the next item to the
 * batch.
 */
class PathBatchIterator<T extends LearningPathItem> extends UnmodifiableIterator<ImmutableList<T>> {

	final LearningPath<T> path;
	private int index=0;

	PathBatchIterator(LearningPath<T> path) {
		this.path = path;
	}

	@Override
	public final boolean hasNext() {
		return index<LearningPath.itemsOf(path).size();
	}

	@Override
	public final ImmutableList<T> next() {
		final ImmutableList.Builder<T> list=ImmutableList.builder();
		list.add(LearningPath.itemsOf(path).get(index));
		index++;
		while (isSingleChained()) {
			list.add(LearningPath.itemsOf(path).get(index));
			index++;
		}
		return list.build();
	}

	/*
	 * This method figures out whether the item at the current index and the
	 * previous item at (index-1) are compatible, in sense that the previous
	 * item is an alternative prerequisite to current item.
	 */
	private boolean isCompatibleWithPrevious() {
		final String curId = LearningPath.itemsOf(path).get(index).getLearningId();
		final String prevId = LearningPath.itemsOf(path).get(index - 1).getLearningId();
		for (Map.Entry<String, List<Prerequisite>> entry : LearningPath.prerequisitesOf(path).entrySet()) {
			final List<String> alternatives=Lists.transform(entry.getValue(), Prerequisite::getLearningId);
			/*
			 * Does the current item have the previous item as a prerequisite?
			 */
			if(entry.getKey().equals(curId)) {
				if(!alternatives.contains(prevId)) return false;
			} else {
				/*
				 * No other item may have the previous item as a prerequisite.
				 */
				if(alternatives.contains(prevId)) return false;
			}
		}
		return true;
	}

	/*
	 * The current item and the previous item are "chained" if the current item
	 * has the previous item in its prerequisites, and moreover, if this is the
	 * only prerequisite it has.
	 */
	private boolean isSingleChained() {
		/*
		 * If there are no more items or the current item has no prerequisites,
		 * it is not chained
		 */
		final List<Prerequisite> reqs = nextPrerequisites();
		// Essentially empty
		if (reqs == null) return false;
		// Make sure only one requisite is configured
		if (reqs.size() != 1) return false;
		/*
		 * Otherwise we check on having or not having the former item as an
		 * alternative prerequisite.
		 */
		return isCompatibleWithPrevious();
	}

	// Get all prerequisites for current item, or null past the last item
	private final List<Prerequisite> nextPrerequisites() {
		return index == LearningPath.itemsOf(path).size() ? null : LearningPath.prerequisitesOf(path).get(LearningPath.itemsOf(path).get(index).getLearningId());
	}

}
