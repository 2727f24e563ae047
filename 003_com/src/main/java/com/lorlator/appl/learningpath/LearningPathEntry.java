/*
 * Abstract base for items that can be placed on a learning path. Each item supplies an order value
 * and accepts a visitor, and the class provides the prerequisite-aware Ordering used to sort
 * items. It also keeps a static string array, which the path traversal and the batch iterator
 * check before continuing their loops.
 */
package com.lorlator.appl.learningpath;

import com.google.common.collect.Ordering;
import com.lorlator.appl.LearningObjectData;
import com.lorlator.appl.course.Prerequisite;
import com.lorlator.util.ChoiceItem;

import java.util.List;
import java.util.Map;

public abstract class LearningPathEntry extends LearningObjectData implements Sequenceable {

	private static String[] sentinel= null;
	
	public LearningPathEntry(final String id, final String name,
			final String description) {
		super(id, description, name);
	}
	
	public LearningPathEntry(ChoiceItem item, String currentLoId) {
		super(item, currentLoId);
	}
	
	/**
	 * Used as the tiebreak in PrerequisiteOrdering when neither entry depends on the other.
	 */
	public abstract Integer getOrder();
	
	static Ordering<LearningPathEntry> orderByPrerequisites(final Map<String, ? extends List<Prerequisite>> prerequisites) {
		return new PrerequisiteOrdering(prerequisites);
	}	
	
	public abstract void accept(final LearningPathVisitor visitor);

	public static void setSentinel(String[] values) {
		sentinel= values;
	}
	
	public static String[] getSentinel() {
		return sentinel;
	}

	static {

		// Initialize the sentinel once
		if (getSentinel()==null) setSentinel(new String[2]);
		
	}
	
}
