package com.lorlator.view.component.popup;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.Div;

/**
 * A box of text that pops up over an element of the page: the whole of a text the page shows cut short.
 */
public class MessageBox {

	private final String id;
	private String text = "";
	private String iconClass;
	private org.apache.ecs.Element content;

	public MessageBox(final String id) {
		this.id = id;
	}

	/** A box of the given id that opens from an icon of the given class. */
	public MessageBox(final String id, final String iconClass) {
		this(id);
		this.iconClass = iconClass;
	}

	/** Sets the content of the box: markup of its own, shown as it is. */
	public MessageBox setContent(final org.apache.ecs.Element content) {
		this.content = content;
		return this;
	}

	public MessageBox setText(final String text) {
		// Null text becomes empty, so generate can always escape it.
		this.text = text == null ? "" : text;
		return this;
	}

	/** The box, hidden until the page's script shows it. */
	public String generate() {
		final Div box = new Div();
		box.setID(id);
		box.setClass("messageBox");
		box.setStyle("display:none");
		// The text is escaped. The content element that follows it is added as markup, unescaped.
		box.addElement(StringEscapeUtils.escapeHtml4(text));
		if (content != null) {
			box.addElement(content);
		}
		if (iconClass != null) {
			// With an icon class, an i element comes before the box and names it in data-box, so
			// the script can find the box by its id.
			return "<i class=\"" + StringEscapeUtils.escapeHtml4(iconClass) + "\" data-box=\"" + StringEscapeUtils.escapeHtml4(id) + "\"></i>" + box;
		}
		return box.toString();
	}
}
