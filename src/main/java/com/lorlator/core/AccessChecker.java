package com.lorlator.core;

/**
 * A feature of the application the licence grants; roles and pages are offered by the features
 * the site holds.
 */
public enum AccessChecker {
	/**
	 * The only feature listed. getRoleRegistry passes an empty set of them.
	 */
	LEARNING_PLUS
}
