package com.lorlator.view.component.popup;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.Div;

/**
 * A box of text that pops up over an element of the page: the whole of a text the page shows cut short.
 */
public class MessageBox {

	private final String id;
	private String text = "";

	public MessageBox(final String id) {
		this.id = id;
	}

	public MessageBox setText(final String text) {
		this.text = text == null ? "" : text;
		return this;
	}

	/** The box, hidden until the page's script shows it. */
	public String generate() {
		final Div box = new Div();
		box.setID(id);
		box.setClass("messageBox");
		box.setStyle("display:none");
		box.addElement(StringEscapeUtils.escapeHtml4(text));
		return box.toString();
	}
}
