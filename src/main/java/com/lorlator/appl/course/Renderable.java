package com.lorlator.appl.course;

import com.lorlator.view.ViewContext;

import org.apache.ecs.Element;

/**
 * A part of a course page that makes its element for the page being built.
 */
public interface Renderable {

	/**
	 * The context is the page being built; the element is returned, not written to it.
	 */
	Element render(ViewContext context);
}
