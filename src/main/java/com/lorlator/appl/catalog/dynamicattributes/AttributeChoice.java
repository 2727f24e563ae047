package com.lorlator.appl.catalog.dynamicattributes;

import java.util.Locale;

/**
 * One choice of a drop-down attribute: its id, the code stored as the attribute's value and
 * its label.
 */
public class AttributeChoice {

	private final String id;
	private final String code;
	private final String label;

	public AttributeChoice(final String id, final String code, final String label) {
		this.id = id;
		this.code = code;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	/**
	 * getChoiceId and getValue return the same fields as getId and getCode, for callers that
	 * expect those names.
	 */
	public String getChoiceId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getValue() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	/** The label shown; the code where the choice has none. */
	public String localize(final Locale locale) {
		// Falls back to the code only where the label is null; an empty label is still returned.
		return label != null ? label : code;
	}
}
