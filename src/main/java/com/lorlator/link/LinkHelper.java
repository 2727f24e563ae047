package com.lorlator.link;

import com.lorlator.core.UserSession;
import com.lorlator.view.ViewContext;

import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.Input;

/** Creates and writes the link fields of the catalog forms (a field filled from a selection window). */
public final class LinkHelper {

	private LinkHelper() {
	}

	/** A link field; its selection window is registered in the session under the field's name. */
	public static LinkEdit createEditLink(final String name, final String description, final UserSession session,
			final String field, final String value, final boolean required, final String textField, final boolean multiple) {
		final LinkEdit edit = new LinkEdit(name, description, field, value, required, textField, multiple);
		// Without a session the field is still created, but no selection window is registered.
		if (session != null) {
			// The field name serves as both the state's key and its field; a null value becomes
			// empty and the filter is empty.
			final LinkState state = new LinkState(field, StringUtils.defaultString(value), field, "", description, multiple,
					!multiple);
			session.registerSelection(state, state.getKey());
		}
		return edit;
	}

	/** Writes the row of a link field: its label, its value (hidden or shown), the field's error and the hint. */
	public static void writeEditLink(final ViewContext context, final StringBuilder buffer, final String label,
			final LinkEdit edit, final Map<String, String> errors, final boolean escape, final String hint) {
		// Pass escape as false only for a label that is already HTML.
		buffer.append("<tr><td>").append(escape ? StringEscapeUtils.escapeHtml4(label) : label).append("</td><td>");
		final Input input = new Input().setType(edit.isHidden() ? Input.HIDDEN : Input.TEXT).setName(edit.getField())
				.setValue(StringUtils.defaultString(edit.getValue()));
		input.setID(edit.getField());
		buffer.append(input);
		// A shown field gets its escaped description beside it; a hidden one shows only the input.
		if (!edit.isHidden()) {
			buffer.append(' ').append(StringEscapeUtils.escapeHtml4(StringUtils.defaultString(edit.getDescription())));
		}
		// Errors are looked up by field name; a null map means no errors.
		final String error = errors == null ? null : errors.get(edit.getField());
		if (error != null) {
			buffer.append("<div class=\"error\">").append(StringEscapeUtils.escapeHtml4(error)).append("</div>");
		}
		// The hint is appended as is, not escaped, so it may hold markup.
		buffer.append(StringUtils.defaultString(hint));
		buffer.append("</td></tr>");
	}
}
