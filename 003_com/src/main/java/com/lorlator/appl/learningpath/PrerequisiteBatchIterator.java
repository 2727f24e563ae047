/*
 * Iterates a learning path in batches of consecutive sorted items, where each batch forms a simple
 * prerequisite chain. It keeps a position into the path's items and reads the prerequisite map
 * through LearningPath's package accessors. The next method takes the item at the position, then
 * keeps adding items while continuesBatch accepts the item now at the position.
 */
package com.lorlator.appl.learningpath;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.UnmodifiableIterator;
import com.lorlator.appl.course.Prerequisite;

import java.util.List;
import java.util.Map;

class PrerequisiteBatchIterator extends UnmodifiableIterator {

		private int index= 0;
		final LearningPath path; 
		
		PrerequisiteBatchIterator(final LearningPath path) {
			this.path= path;
		}
		
		@Override
		public final boolean hasNext() {
			return index<LearningPath.itemsOf(path).size();
		}

		@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
		@Override
		public final ImmutableList next() {
			final String[] sentinel= LearningPathEntry.getSentinel();
			final ImmutableList.Builder batch= ImmutableList.builder();
			// Calling next when hasNext is false fails here, because the index is already past the
			// end of the items.
			batch.add(LearningPath.itemsOf(path).get(index++));
			while (continuesBatch()) {				
				batch.add(LearningPath.itemsOf(path).get(index++));
				if (sentinel==null) break;
			}
			return batch.build();
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private boolean respectsPrerequisites() {
			final String currentLoId= ((LearningPathEntry) LearningPath.itemsOf(path).get(index)).getLearningId();
			final String[] sentinel= LearningPathEntry.getSentinel();
			final String preceedingLoId= ((LearningPathEntry) LearningPath.itemsOf(path).get(index-1)).getLearningId();
    		for (Map.Entry<String, List<Prerequisite>> entry:
    			LearningPath.prerequisitesOf(path).entrySet()) {
    			final List<String> prereqLoIds= Lists.transform(entry.getValue(), new PrerequisiteIdFunction(this));
    			if ((entry.getKey()).equals(currentLoId)) {
    				if (!prereqLoIds.contains(preceedingLoId)) return false;
    			} else {
    				if (prereqLoIds.contains(preceedingLoId)) return false;
    			}
    			if (sentinel==null) break;
    		}
    		return true;
		}
		
		private boolean continuesBatch() {
			final List<Prerequisite> prerequisites= currentPrerequisites();
			// An item with no prerequisites, or with more than one, starts a new batch; at the end
			// of the list, the null from currentPrerequisites stops the loop.
			return prerequisites==null? false : prerequisites.size()!=1? false : respectsPrerequisites();
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private final List<Prerequisite> currentPrerequisites() {
			return index==LearningPath.itemsOf(path).size()? null : (List<Prerequisite>) ((Map) LearningPath.prerequisitesOf(path)).get(((LearningPathEntry) LearningPath.itemsOf(path).get(index)).getLearningId());
		}

}
