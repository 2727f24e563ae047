package com.lorlator.view.component.picker;

/**
 * The size a picker is drawn in.
 */
public enum PickerSize {

	MEDIUM;

	/** The style class of the size. */
	public String getCssClass() {
		// E.g. MEDIUM gives "picker-medium". The name is lower-cased in the default locale.
		return "picker-" + name().toLowerCase();
	}
}
