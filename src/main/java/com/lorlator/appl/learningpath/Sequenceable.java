package com.lorlator.appl.learningpath;

/**
 * An item that has its place in a sequence: items that no prerequisite orders are sorted by it.
 */
public interface Sequenceable {

	/**
	 * Integer, so an item may have no order at all.
	 */
	Integer getOrder();

	/** The learning id of the item, by which prerequisites name it. */
	String getLearningId();
}
