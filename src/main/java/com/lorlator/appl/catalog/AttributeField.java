package com.lorlator.appl.catalog;

/**
 * The form field of an attribute on a page: its id and whether it is shown and editable.
 */
public class AttributeField {

	private final String fieldId;
	private final boolean shown;
	/**
	 * shown and enabled are independent, so a field may be shown yet not editable.
	 */
	private final boolean enabled;

	public AttributeField(String fieldId, boolean shown, boolean enabled) {
		this.fieldId = fieldId;
		this.shown = shown;
		this.enabled = enabled;
	}

	public String getFieldId() {
		return fieldId;
	}

	public boolean isShown() {
		return shown;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
