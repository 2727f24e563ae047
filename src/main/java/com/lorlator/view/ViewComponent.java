package com.lorlator.view;

import org.apache.ecs.Element;

/**
 * A part of a page that draws itself as one element.
 */
public interface ViewComponent {

	/**
	 * Returns the element; adding it to a page is the caller's job.
	 */
	Element generate();
}
