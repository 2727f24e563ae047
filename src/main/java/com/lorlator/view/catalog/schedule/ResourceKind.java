package com.lorlator.view.catalog.schedule;

/**
 * The kind of resource a row of the session schedule books: a facility, an instructor or an item.
 */
public enum ResourceKind {
	FACILITY,
	INSTRUCTOR,
	/**
	 * RESOURCE stands for the item kind named in the class comment.
	 */
	RESOURCE
}
