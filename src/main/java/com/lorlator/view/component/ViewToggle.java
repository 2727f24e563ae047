package com.lorlator.view.component;

import org.apache.ecs.Element;
import org.apache.ecs.html.Button;
import org.apache.ecs.html.Span;

/**
 * A button that switches a page between its views; the page's script binds it by its id.
 */
public class ViewToggle {

	private final String label;
	private final String id;

	public ViewToggle(final String label, final String id) {
		this.label = label;
		this.id = id;
	}

	public Element generate() {
		final Button button = new Button();
		button.setID(id);
		// Type button, so a click inside a form runs only the page's script and posts nothing.
		button.setType("button");
		button.addElement(new Span().setClass("icon icon-toggle"));
		button.addElement(label);
		return button;
	}
}
