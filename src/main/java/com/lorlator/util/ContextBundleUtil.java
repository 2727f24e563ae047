package com.lorlator.util;

import com.lorlator.transaction.TransactionContext;

import java.util.Map;

import org.apache.ecs.html.Option;
import org.apache.ecs.html.Select;

/**
 * The messages of a request's context, and the lists of choices drawn from them.
 */
public final class ContextBundleUtil {

	private ContextBundleUtil() {
	}

	/** The messages of the request, in the user's language, the site's own messages first. */
	public static MessageBundle getBundle(TransactionContext context) {
		return context.getBundle();
	}

	/**
	 * A drop-down list of the choices (value to label, in their order), the one of the given value
	 * chosen.
	 */
	public static Select createSelect(Map<String, String> choices, String name, String selectedValue) {
		Select select = new Select(name);
		// Options follow the map's iteration order, so an ordered map such as a LinkedHashMap
		// fixes the order of the list.
		for (Map.Entry<String, String> choice : choices.entrySet()) {
			// Keys are matched with equals, so a null selected value leaves no option chosen.
			select.addElement(new Option(choice.getKey()).addElement(choice.getValue())
					.setSelected(choice.getKey().equals(selectedValue)));
		}
		return select;
	}
}
