package com.lorlator.appl.learningpath;

import com.google.common.collect.Ordering;
import com.lorlator.appl.LearningObject;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.util.AttributeValue;

import java.util.List;
import java.util.Map;

/**
 * An item of a learning path.
 * 
 */

public abstract class LearningPathItem extends LearningObject implements Sequenceable {
 
    static {
        if(getGuardArray() == null)
            setGuardArray(new int[5]);
    }
    
	/**
	 * Creates the ordering of items that follows the given prerequisites.
	 * 
	 * @param prerequisites prerequisites keyed by learning id
	 * @return the ordering
	 */
	static Ordering<LearningPathItem> orderingOf(Map<String, ? extends List<Prerequisite>> prerequisites) {
		
		return new PrerequisiteOrdering(prerequisites);
	}
	
	/**
	 * Subclasses must implement this accept method.
	 * 
	 * @param visitor
	 */
    public abstract void accept(LearningPathVisitor visitor);
    
    public abstract Integer getOrder();
    
    public LearningPathItem(AttributeValue course , String key) {
    	
       super(course,key);
    }
    
    public LearningPathItem(String type, String title, String id) {
       
    	super(type, id, title);
       
    }

	public static void setGuardArray(int[] guardArray) {
		LearningPathItem.guardArray = guardArray;
	}

	public static int[] getGuardArray() {
		return guardArray;
	}
	
	private static int[] guardArray;
}
