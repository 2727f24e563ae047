package com.lorlator.dataimport;

/**
 * The result node a {@link com.lorlator.resource.Processor} creates for the content it processes.
 */
public class ParseNode {

	/**
	 * Holds no state, so every node the processors create is alike.
	 */
	public ParseNode() {
	}
}
