package com.lorlator.view.component.message;

import org.apache.ecs.Element;
import org.apache.ecs.html.Div;

/**
 * A box showing a message, drawn in the style of its severity, with content below the message.
 */
public class MessageBox {

	private final String message;
	private final String style;
	private Element content;
	private Element heading;

	public MessageBox(final String message, final String style) {
		this.message = message;
		this.style = style;
	}

	/** A box with a heading element shown above its content, in no particular style. */
	public MessageBox(final String message, final Element heading) {
		// An empty style, so the class is "messageBox " with nothing after it.
		this(message, "");
		this.heading = heading;
	}

	/** A box in the style of the given component type. */
	public MessageBox(final String message, final com.lorlator.view.component.severity.ComponentType type) {
		this(message, type.getCssClass());
	}

	/** Heads the box with the given title; gives the box back. */
	public MessageBox withTitle(final String title) {
		final Div titleDiv = new Div(org.apache.commons.lang3.StringEscapeUtils.escapeHtml4(title));
		titleDiv.setClass("title");
		// A title replaces any heading set before.
		this.heading = titleDiv;
		return this;
	}

	public void setContent(final Element content) {
		this.content = content;
	}

	public Element generate() {
		final Div box = new Div();
		box.setClass("messageBox " + style);
		final Div text = new Div(message);
		text.setClass("message");
		// The message goes first, then the heading, then the content; the message is written
		// unescaped, unlike a title.
		box.addElement(text);
		if (heading != null) {
			box.addElement(heading);
		}
		if (content != null) {
			box.addElement(content);
		}
		return box;
	}
}
