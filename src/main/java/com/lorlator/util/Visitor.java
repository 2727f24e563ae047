package com.lorlator.util;

/**
 * Visits the items of a walk (the lines of a transcript and the like), one at a time.
 *
 * @param <T> the items
 */
public interface Visitor<T> {

	/** Takes the next item of the walk. */
	void visit(T item);
}
