package com.lorlator.selection;

/**
 * A competency granted to a user: the competency (its key) and the user (its name).
 */
public interface GrantRef {

	/** The id of the competency granted. */
	String getKey();

	/** The id of the user it is granted to. */
	String getName();
}
