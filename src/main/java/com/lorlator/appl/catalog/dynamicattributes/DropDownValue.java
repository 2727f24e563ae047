package com.lorlator.appl.catalog.dynamicattributes;

/**
 * The value of a drop-down attribute: the code of the chosen choice.
 */
public class DropDownValue extends DynamicAttribute2 {

	private static final long serialVersionUID = 1L;

	public DropDownValue(DynamicAttribute attribute, String choiceCode) {
		// Stores the choice code, not its label, under the attribute's id.
		super(attribute.getAttributeId(), choiceCode, attribute.getType());
	}
}
