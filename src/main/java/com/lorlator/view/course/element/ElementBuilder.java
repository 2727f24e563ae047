package com.lorlator.view.course.element;

import com.lorlator.view.ViewContext;

import org.apache.ecs.Element;
import org.apache.ecs.StringElement;
import org.apache.ecs.html.A;
import org.apache.ecs.html.B;

/**
 * Builds the elements of a course page.
 */
public final class ElementBuilder {

	private ElementBuilder() {
	}

	/**
	 * The element of a course item: nothing when it is not visible, else its label (bold when
	 * highlighted), linked to the url with the given title when linked.
	 */
	public static Element createElement(ViewContext context, String title, String label, String url,
			boolean visible, boolean highlighted, boolean linked) {
		if (!visible) {
			// An empty element rather than null, so callers can add the result without a check.
			return new StringElement();
		}
		Element text = highlighted ? new B(label) : new StringElement(label);
		if (!linked) {
			return text;
		}
		A link = new A(url, text);
		// The title is set only on the link; an unlinked label carries none.
		link.setTitle(title);
		return link;
	}
}
