package com.lorlator.tx.comp;

/** What the user of a page may do with an object, by its id: whether it is locked to him, and whether he may view it. */
public interface AccessChecker {

	/**
	 * Both checks take the object id as text.
	 */
	boolean isLocked(String objectId);

	boolean canView(String objectId);
}
