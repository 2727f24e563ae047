package com.lorlator.view.mail;

/**
 * How a mail form shows on its page: as a dialog opened over the page, or in line with it.
 */
public enum DisplayMode {
	/**
	 * Turns on the jQuery UI dialog and adds the "dialog" class to the form.
	 */
	DIALOG,
	INLINE
}
