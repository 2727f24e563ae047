package com.lorlator.link;

/** A field of a form that names one entry (a user) picked in a selection window: its name, value and description. */
public class LinkEdit {

	private final String name;
	private final String description;
	private final String field;
	private final String value;
	private final boolean required;
	private final String textField;
	/**
	 * When true, LinkHelper registers the window as not single-select.
	 */
	private final boolean multiple;
	/**
	 * Hidden by default: the field is written as a hidden input until setHidden(false) is called.
	 */
	private boolean hidden = true;

	public LinkEdit(final String name, final String description, final String field, final String value,
			final boolean required, final String textField, final boolean multiple) {
		this.name = name;
		this.description = description;
		this.field = field;
		this.value = value;
		this.required = required;
		this.textField = textField;
		this.multiple = multiple;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getField() {
		return field;
	}

	public String getValue() {
		return value;
	}

	public boolean isRequired() {
		return required;
	}

	public String getTextField() {
		return textField;
	}

	public boolean isMultiple() {
		return multiple;
	}

	/** Whether the field is kept hidden (only its value posted) rather than shown. */
	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(final boolean hidden) {
		this.hidden = hidden;
	}
}
