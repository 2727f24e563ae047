package com.lorlator.appl.learningpath;

/**
 * A node of the learning-path tree (a user, a job profile, a competency) that hands itself and
 * what it holds to a visitor.
 */
public interface LearningPathNode {

	/**
	 * Implementations hand on to the visitor what they hold, as well as themselves.
	 */
	void accept(LearningPathVisitor visitor);
}
