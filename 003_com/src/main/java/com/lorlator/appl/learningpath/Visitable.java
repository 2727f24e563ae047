package com.lorlator.appl.learningpath;

/**
 * Implement this interface to make your element accept {@link LearningPathVisitor}
 */
public interface Visitable {

	/**
	 * Dispatches to the visitor method that matches the element's type.
	 */
	public void accept(final LearningPathVisitor visitor);
	
}
