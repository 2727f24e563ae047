package com.lorlator.view.course.elements;

import com.lorlator.view.ViewContext;

import org.apache.ecs.Element;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Div;
import org.apache.ecs.html.IMG;

/**
 * Builds the elements of the course pages.
 */
public final class CourseElements {

	private CourseElements() {
	}

	/**
	 * A line of a check list: the check image when checked, then the text, linked when a link is
	 * given; the first and last lines of the list are marked by their style class.
	 */
	public static Element create(ViewContext context, String img, String text, String link, boolean checked,
			boolean first, boolean last) {
		Div line = new Div();
		String style = "checkItem";
		// A list of one line gets both marks, as "checkItem first last".
		if (first) style += " first";
		if (last) style += " last";
		line.setClass(style);
		// Unchecked lines show no image even when one is given.
		if (checked && img != null) {
			line.addElement(new IMG(img));
		}
		if (link != null) {
			line.addElement(new A(link, text));
		} else {
			line.addElement(text);
		}
		return line;
	}
}
