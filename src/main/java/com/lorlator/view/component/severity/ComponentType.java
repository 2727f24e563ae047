package com.lorlator.view.component.severity;

/**
 * The severity a component shows a message with, and the style class it is drawn in.
 */
public enum ComponentType {
	WARNING("warning"),
	BOOKMARK("bookmark");

	private final String style;

	ComponentType(final String style) {
		this.style = style;
	}

	public String getStyle() {
		return style;
	}

	/** The style class the component is drawn in. */
	public String getCssClass() {
		// Returns the same string as getStyle, e.g. WARNING gives "warning".
		return style;
	}
}
