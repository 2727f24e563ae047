package com.lorlator.appl.enrollment2;

/**
 * How an item of a course tree is opened to its learner: automatically, following its parent,
 * or enabled outright.
 */
public enum ActivationMode {
	/**
	 * Declaration order fixes ordinal(). Add new modes at the end.
	 */
	AUTO,
	ENABLED
}
