package com.lorlator.appl.language;

/**
 * A thing that refers to a learning object by its learning id and has a name to show.
 */
public interface LearningReference {

	String getLearningId();

	/**
	 * The name shown for the reference; the learning id is what identifies it.
	 */
	String getDisplayName();
}
