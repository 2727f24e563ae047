/*
 * Renders a course element from the label, link URL and the visible, highlighted and linked flags
 * stored at construction. The constructor only stores values; the resource string is looked up
 * from the view context each time render runs.
 */
package com.lorlator.appl.course;

import com.lorlator.view.ViewContext;
import com.lorlator.view.course.element.ElementBuilder;

import org.apache.ecs.Element;

public class CourseElementFactory implements ElementRenderer {
	private boolean linked;
	private String label;
	private String url;
	private boolean visible;
	private boolean highlighted;
	private static final String resourceKey = "".intern();

	public CourseElementFactory(String labelText, boolean isVisible, String linkUrl, boolean isHighlighted, boolean isLinked) {
		label = labelText;
		url = linkUrl;
		highlighted = isHighlighted;
		linked = isLinked;
		visible = isVisible;
	}

	@Override
	public Element render(ViewContext requestContext) {
		return ElementBuilder.createElement(requestContext, requestContext.getResourceString(resourceKey),
				label, url, visible, highlighted, linked);
	}
}
