package com.lorlator.lookup;

import java.io.Serializable;

/**
 * A dialog to look up values for a field of a page: its name, the lookup it runs, the fields it
 * fills in (value and label), its title, and whether it takes several values and whether one is
 * required. Pages register it with the user's session under its name.
 */
public class LookupDialog implements Serializable {

	/**
	 * Serializable because the dialog is kept in the user's session; changing the fields can stop
	 * stored sessions from reading back.
	 */
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String lookup;
	private final String valueField;
	private final String labelField;
	private final String title;
	private final boolean multiple;
	private final boolean required;

	/**
	 * Nothing is checked; null or empty names and fields are stored as given.
	 */
	public LookupDialog(final String name, final String lookup, final String valueField, final String labelField,
			final String title, final boolean multiple, final boolean required) {
		this.name = name;
		this.lookup = lookup;
		this.valueField = valueField;
		this.labelField = labelField;
		this.title = title;
		this.multiple = multiple;
		this.required = required;
	}
}
