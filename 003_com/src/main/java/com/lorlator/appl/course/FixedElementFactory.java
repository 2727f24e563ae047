/*
 * Returns the same element, built in advance, on every render and ignores the view context.
 */
package com.lorlator.appl.course;

import com.lorlator.view.ViewContext;

import org.apache.ecs.Element;

public class FixedElementFactory implements ElementRenderer {
	private final Element element;

	public FixedElementFactory(Element fixedElement) {
		element = fixedElement;
	}
	
	@Override
	public Element render(ViewContext requestContext) {
		return element;
	}
}
