package com.lorlator.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.ecs.html.Option;

/**
 * The choices of the state (or province) of an address: the values of the message "options.state"
 * (separated by commas) in the messages' language, after an empty choice.
 */
public final class SelectOptions {

	private SelectOptions() {
	}

	/** The choices, the given value chosen; a value not among them is kept as a choice of its own. */
	public static List<Option> build(Locale locale, String selected, ResourceBundle bundle) {
		List<Option> options = new ArrayList<Option>();
		// The empty first choice lets the field stay blank.
		options.add(new Option("").addElement(""));
		// A null or empty selection counts as found, so no extra choice is added for it.
		boolean found = selected == null || selected.isEmpty();
		// A missing "options.state" key makes getString throw MissingResourceException.
		for (String state : bundle.getString("options.state").split(",")) {
			String value = state.trim();
			// Skips the blank parts left by ",," or a trailing comma.
			if (value.isEmpty() || value.equals("options.state")) {
				continue;
			}
			boolean chosen = value.equals(selected);
			found |= chosen;
			options.add(new Option(value).addElement(value).setSelected(chosen));
		}
		if (!found) {
			// Keeps a stored value that is not in the list selected, so the form posts it back
			// unchanged.
			options.add(new Option(selected).addElement(selected).setSelected(true));
		}
		return options;
	}
}
