/*
 * Builds a div of class messageBox whose first child is a div of class message holding the label.
 * Each given element follows in iteration order, and a null iterable yields the message alone.
 */
package com.lorlator.ui;

import com.lorlator.view.ViewComponent;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;

/**
 * A box showing a message with the given elements below it.
 */
public class MessageBox implements ViewComponent {

	private final String label;
	private final Iterable<Element> elements;

	public MessageBox(final String label, final Iterable<Element> elements) {
		this.label = label;
		this.elements = elements;
	}

	@Override
	public Element generate() {
		final Div box = new Div();
		box.setClass("messageBox");
		final Div text = new Div(label);
		text.setClass("message");
		box.addElement(text);
		if (elements != null) {
			for (final Element element : elements) {
				box.addElement(element);
			}
		}
		return box;
	}
}
