package com.lorlator.control;

/**
 * A lookup control that is shown or hidden by a toggle on the page: its category, the id and
 * name fields it fills, the value chosen before, whether several may be chosen and whether it
 * starts shown.
 */
public class ToggleControlBuilder extends ControlBuilder {

	private static final long serialVersionUID = 1L;

	private final String value;
	private final boolean open;

	public ToggleControlBuilder(final int seq, final String category, final String fieldName, final String descriptionField,
			final String value, final boolean multiple, final boolean open) {
		super(seq);
		setCategory(category);
		setFieldName(fieldName);
		setDescriptionField(descriptionField);
		setMultiple(multiple);
		// Value and open are fixed here. Category, fields and multiple go through the setters, so
		// they can still be changed afterwards.
		this.value = value;
		this.open = open;
	}

	public String getValue() {
		return value;
	}

	public boolean isOpen() {
		return open;
	}

	@Override
	public String getControlType() {
		return "toggle";
	}
}
