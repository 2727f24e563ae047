package com.lorlator.ae;

import com.lorlator.util.ChoiceItem;

/**
 * Turns a choice (a bundle or module name with a key, and perhaps a default) into the text
 * shown for it.
 */
public interface Formatter {

	/**
	 * The interface sets no rule for a choice with a missing key or default; implementations
	 * decide.
	 */
	String format(ChoiceItem item);
}
