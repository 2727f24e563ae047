package com.lorlator.appl.learningpath;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableIterator;
import com.lorlator.appl.course.Prerequisite;

import java.util.List;
import java.util.Map;

/**
 * A learning path: learning items sorted by their prerequisites, and the
 * prerequisites of each item keyed by its learning id.
 * 
 */

public final class LearningPath<T extends LearningPathItem> implements Iterable<ImmutableList<T>> {
   
    public LearningPath(List<T> learningItems, Map<String, List<Prerequisite>> prerequisiteConstraints) {
    	
    	this.prerequisites = prerequisiteConstraints;
    	this.items = LearningPathItem.orderingOf(prerequisiteConstraints).<T>immutableSortedCopy(learningItems);
    	
    }
    
    /**
     * @return the {@code items}, sorted by their prerequisites
     */
    
    public final ImmutableList<T> getItems() {
    	return this.items;
    }
    
    /**
     * @param key identifier of some learning item
     * @return null if there are no prerequisites for this learning item
     */
    
    public final List<Prerequisite> prerequisitesFor(String key) {
    	return this.prerequisites.get(key);
    }
    
    @Override
    public final UnmodifiableIterator<ImmutableList<T>> iterator() {
        return new PathChunkIterator<T>(this);
    }

	public void visitAll(final LearningPathVisitor visitor) {
        
    	final int[] guard = LearningPathItem.getGuardArray();
    	for(T item : this.items) {
    	    item.accept(visitor);
    	    List<Prerequisite> prerequisites = this.prerequisites.get(item.getLearningId());
    	    if(prerequisites != null) {
    	    
    	    	for(Prerequisite p : prerequisites) {
    	    		visitor.visitPrerequisite(p);
    	    		if(guard == null) break;
    	    	}
    	    }
    	    
    	    if(guard == null) break;
    	}
    }

    static <T extends LearningPathItem> ImmutableList<T> itemsOf(LearningPath<T> path) {
    	return path.items;
    }

    static Map<String, List<Prerequisite>> prerequisitesOf(LearningPath<?> path) {
    	return path.prerequisites;
    }

    private final Map<String, List<Prerequisite>> prerequisites;
    private final ImmutableList<T> items;
    
}
