package com.lorlator.messaging;

/**
 * A yes or a no, where a flag is passed on (for example whether the other servers are told of a
 * change).
 */
public enum YesNo2 {
	/**
	 * Java serializes enum constants by name, so renaming one changes stored values.
	 */
	YES,
	NO
}
