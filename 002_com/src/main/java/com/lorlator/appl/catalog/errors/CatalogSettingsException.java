/*
 * Checked exception with an optional message, plus one class-wide default message that any caller
 * can set or read through static methods.
 */
package com.lorlator.appl.catalog.errors;

public final class CatalogSettingsException extends Exception {

	private static final long serialVersionUID = 9119068437216199282L;

	public CatalogSettingsException() {
	}

	public CatalogSettingsException(String message) {
		super(message);
	}

	private static String defaultMessage;
	static {
		// The field is still null when this runs, so the setter is not reached during class
		// loading.
		if (getDefaultMessage() != null) {
			setDefaultMessage("");
		}
	}

	public static void setDefaultMessage(String defaultMessage) {
		CatalogSettingsException.defaultMessage = defaultMessage;
	}

	public static String getDefaultMessage() {
		return defaultMessage;
	}
}
