package com.lorlator.view.component.picker;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.A;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Span;

/**
 * The markup the pickers of a form share: the hidden field of the chosen value, the read-only
 * text of what was chosen, and the link that opens the window to choose.
 */
final class PickerMarkup {

	private PickerMarkup() {
	}

	static String generate(String formName, String fieldName, String value, String text, String title, String openScript) {
		final Span picker = new Span();
		picker.setClass("picker");
		// The hidden input uses fieldName as both its name and its id, so the window's script can
		// write the choice back into it. A null value is written as empty.
		picker.addElement(new Input(Input.HIDDEN, fieldName, value == null ? "" : value).setID(fieldName));
		// The visible text takes the id fieldName + "_text", e.g. field "owner" gives
		// "owner_text".
		final Input display = new Input(Input.TEXT, fieldName + "_text", text == null ? "" : text);
		display.setID(fieldName + "_text");
		display.setReadOnly(true);
		picker.addElement(display);
		final A open = new A("#");
		open.setClass("picker-open");
		// The trailing return false stops the "#" link from being followed once the window has
		// opened.
		open.setOnClick(openScript + " return false;");
		open.addElement(StringEscapeUtils.escapeHtml4(title == null ? "" : title));
		picker.addElement(open);
		return picker.toString();
	}

	/** The script that opens the window at the address, writing back into the field of the form. */
	static String openScript(String url, String formName, String fieldName) {
		// Each argument is escaped for a single-quoted script string, so a quote in the address or
		// the names cannot end the string early.
		return "openPicker('" + StringEscapeUtils.escapeEcmaScript(url) + "', '" + StringEscapeUtils.escapeEcmaScript(formName)
				+ "', '" + StringEscapeUtils.escapeEcmaScript(fieldName) + "');";
	}
}
