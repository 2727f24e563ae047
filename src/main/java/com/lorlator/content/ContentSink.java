package com.lorlator.content;

import java.util.Collection;

/**
 * Takes the content entries a page hands over for the page to show.
 */
public interface ContentSink {

	/**
	 * Entries are of no fixed type; each sink decides how to show what it gets.
	 */
	void addAll(Collection<?> entries);
}
