package com.lorlator.appl.catalog;

import java.util.ResourceBundle;

/**
 * A message that knows its text in a resource bundle and a text to show without one.
 */
public interface MessageProvider {

	String getText(ResourceBundle bundle);

	/**
	 * The text to show where no resource bundle is at hand.
	 */
	String getDefaultText();
}
