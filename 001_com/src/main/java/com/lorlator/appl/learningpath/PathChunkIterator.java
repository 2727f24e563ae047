package com.lorlator.appl.learningpath;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.UnmodifiableIterator;
import com.lorlator.appl.course.Prerequisite;

import java.util.List;
import java.util.Map;

/**
 * A given learning path may consist of a number of learning items
 * that share some common set of prerequisite constraints. This 
 * {@code Iterator} returns a sequence of {@code ImmutableList}s,
 * where each collection consists of items that can be completed
 * independently of each other.
 * 
 */

class PathChunkIterator<T extends LearningPathItem> extends UnmodifiableIterator<ImmutableList<T>> {
    
    @Override
    public final boolean hasNext() {
        return this.position < LearningPath.itemsOf(this.learningPath).size();
    }
    
    @Override
    public final ImmutableList<T> next() {
        
        ImmutableList.Builder<T> builder = ImmutableList.builder();
        final int[] guard = LearningPathItem.getGuardArray();
        builder.add(LearningPath.itemsOf(this.learningPath).get(this.position));
        this.position += 1;
        
        while(true)
          if (this.continuesGroup()) {
              builder.add(LearningPath.itemsOf(this.learningPath).get(this.position));
              this.position += 1;
              if (guard == null) break;
          } else break;
        
        return builder.build();
    }

    PathChunkIterator(final LearningPath<T> l) {
        super();
        this.learningPath = l;
    }
    
    private boolean hasCompatiblePrerequisites() {
        final String nextId = LearningPath.itemsOf(this.learningPath).get(this.position).getLearningId();
        final int[] guard = LearningPathItem.getGuardArray();
        final String currentId = LearningPath.itemsOf(this.learningPath).get(this.position - 1).getLearningId();
   
        for(Map.Entry<String, List<Prerequisite>> e : LearningPath.prerequisitesOf(this.learningPath).entrySet()) {
            final List<?> currentSet = Lists.transform(e.getValue(), new PrerequisiteFunction(this));
            
            if(e.getKey().equals(nextId)) {
               if(!currentSet.contains(currentId))
                   return false;
            } else if(currentSet.contains(currentId))
                return false;
            if (guard == null) break;
        }
        
        return true;
    }
    
    private boolean continuesGroup() {
        // If the item does not have any prerequisites, or it has too many prerequisites,
        // it cannot be part of a parallel structure:
        //
        final List<Prerequisite> prereqs = this.currentPrerequisites();
        
        if(prereqs == null || prereqs.size() != 1) 
          return false;
        else
          return this.hasCompatiblePrerequisites();
    }
    
    private final List<Prerequisite> currentPrerequisites() {
        return (this.position == LearningPath.itemsOf(this.learningPath).size())?
                null : LearningPath.prerequisitesOf(this.learningPath).get(LearningPath.itemsOf(this.learningPath).get(this.position).getLearningId());
    }
 
    private int position = 0;
    final LearningPath<T> learningPath;
  
}
